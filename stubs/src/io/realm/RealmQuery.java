/*
 * Stand-in for the Realm database library (io.realm): the served Realm builds need Android native
 * code and lack RealmConfiguration.Builder(Context), so this small object store takes its place.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one class whose fields equal the given values (all conditions must hold).
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<String> mFieldNames = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // The field name goes unchecked here; Realm throws for unknown fields.
        mFieldNames.add(fieldName);
        mValues.add(value);
        return this;
    }

    /** The first matching row, in the order rows were first stored, or null. */
    public E findFirst() {
        List<E> rows = mRealm.rows(mClass, mFieldNames, mValues);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
