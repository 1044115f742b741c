/*
 * Stand-in for the Realm database library (io.realm): the served Realm builds need Android native
 * code and lack RealmConfiguration.Builder(Context), so this small object store takes its place.
 * Rows are kept as field maps per class, keyed by the @PrimaryKey field, and each commit writes the
 * whole file (Java serialization) named by the configuration in the app's files folder; opening a
 * file that no instance holds open reads it back, so the rows outlive a restart.
 */
package io.realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * Keeps each class's rows in memory, shared by every instance of one file, and writes them on
 * commit. Unlike Realm, instances are not tied to a thread, and each getInstance call gives a new
 * instance. The objects handed out are detached copies, so changing one stores nothing until it
 * goes back through copyToRealmOrUpdate.
 */
public class Realm {

    private static RealmConfiguration sDefaultConfiguration;
    /** The files some instance holds open, with their rows. */
    private static final Map<File, Store> sOpenStores = new HashMap<>();

    private Store mStore;
    private boolean mInTransaction;

    private Realm(Store store) {
        mStore = store;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = sDefaultConfiguration;
        }
        if (configuration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (sOpenStores) {
            Store store = sOpenStores.get(configuration.getFile());
            if (store == null) {
                store = Store.open(configuration);
                sOpenStores.put(configuration.getFile(), store);
            }
            store.mOpenCount++;
            return new Realm(store);
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (mInTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        // Only this instance is marked: unlike Realm, a write transaction on another instance of
        // the same file is neither waited for nor excluded.
        mInTransaction = true;
    }

    /** Writes every row of this file to disk. */
    public void commitTransaction() {
        checkOpen();
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        mInTransaction = false;
        mStore.save();
    }

    /**
     * Stores the object's fields as the row of its class whose @PrimaryKey value is the object's,
     * replacing such a row if there is one. Returns a copy read back from the stored row.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        Class<?> clazz = object.getClass();
        Field key = primaryKey(clazz);
        HashMap<String, Object> row = new HashMap<>();
        try {
            for (Field field : fields(clazz)) {
                row.put(field.getName(), field.get(object));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        synchronized (mStore) {
            // The row enters the shared store at once, so other instances see it before the commit
            // and nothing can undo it, unlike Realm, where uncommitted writes stay private and can
            // be cancelled.
            mStore.table(clazz.getName()).put((Serializable) row.get(key.getName()), row);
        }
        @SuppressWarnings("unchecked")
        E copy = (E) toObject(clazz, row);
        return copy;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Releases this instance; the file's rows leave memory when its last instance is closed. */
    public void close() {
        if (mStore == null) {
            return;
        }
        synchronized (sOpenStores) {
            mStore.mOpenCount--;
            if (mStore.mOpenCount == 0) {
                sOpenStores.remove(mStore.mFile);
            }
        }
        mStore = null;
        mInTransaction = false;
    }

    /** Copies of the rows of the class, in the order they were first stored. */
    <E> List<E> rows(Class<E> clazz, List<String> fieldNames, List<Object> values) {
        checkOpen();
        List<E> result = new ArrayList<>();
        synchronized (mStore) {
            for (HashMap<String, Object> row : mStore.table(clazz.getName()).values()) {
                boolean match = true;
                for (int i = 0; i < fieldNames.size() && match; i++) {
                    Object stored = row.get(fieldNames.get(i));
                    Object wanted = values.get(i);
                    match = stored == null ? wanted == null : stored.equals(wanted);
                }
                if (match) {
                    // Results are copies taken now, unlike Realm's live results that follow later
                    // writes.
                    result.add(toObject(clazz, row));
                }
            }
        }
        return result;
    }

    private void checkOpen() {
        if (mStore == null) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private static <E> E toObject(Class<E> clazz, Map<String, Object> row) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            for (Field field : fields(clazz)) {
                if (row.containsKey(field.getName())) {
                    field.set(object, row.get(field.getName()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + clazz.getName(), e);
        }
    }

    /** The stored fields: every non-static, non-transient field up to RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.getName());
    }

    /** The rows of one Realm file. */
    private static class Store {

        private static final String KEY_VERSION = "schemaVersion";
        private static final String KEY_TABLES = "tables";

        final File mFile;
        int mOpenCount;
        long mSchemaVersion;
        HashMap<String, LinkedHashMap<Serializable, HashMap<String, Object>>> mTables = new HashMap<>();

        private Store(File file) {
            mFile = file;
        }

        @SuppressWarnings("unchecked")
        static Store open(RealmConfiguration configuration) {
            Store store = new Store(configuration.getFile());
            store.mSchemaVersion = configuration.getSchemaVersion();
            if (store.mFile.exists()) {
                HashMap<String, Object> root;
                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(new FileInputStream(store.mFile));
                    root = (HashMap<String, Object>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Cannot read Realm file " + store.mFile, e);
                } finally {
                    closeQuietly(in);
                }
                store.mTables = (HashMap<String, LinkedHashMap<Serializable, HashMap<String, Object>>>) root.get(KEY_TABLES);
                long oldVersion = (Long) root.get(KEY_VERSION);
                if (oldVersion < configuration.getSchemaVersion()) {
                    if (configuration.getMigration() != null) {
                        // The migration receives a handle with no operations, so it cannot alter
                        // stored rows as a Realm migration would.
                        configuration.getMigration().migrate(new DynamicRealm(), oldVersion, configuration.getSchemaVersion());
                    }
                    store.save();
                } else {
                    // A file whose version is above the configuration's is opened as it stands,
                    // whereas Realm refuses a configuration with a lower schema version than the
                    // file's.
                    store.mSchemaVersion = oldVersion;
                }
            }
            return store;
        }

        LinkedHashMap<Serializable, HashMap<String, Object>> table(String className) {
            LinkedHashMap<Serializable, HashMap<String, Object>> table = mTables.get(className);
            if (table == null) {
                table = new LinkedHashMap<>();
                mTables.put(className, table);
            }
            return table;
        }

        /** Writes to a temporary file first, so a failed write leaves the old file whole. */
        synchronized void save() {
            HashMap<String, Object> root = new HashMap<>();
            root.put(KEY_VERSION, mSchemaVersion);
            root.put(KEY_TABLES, mTables);
            File temp = new File(mFile.getPath() + ".tmp");
            ObjectOutputStream out = null;
            try {
                mFile.getParentFile().mkdirs();
                out = new ObjectOutputStream(new FileOutputStream(temp));
                out.writeObject(root);
                out.close();
                out = null;
                if (!temp.renameTo(mFile)) {
                    throw new IOException("Cannot rename " + temp + " to " + mFile);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write Realm file " + mFile, e);
            } finally {
                closeQuietly(out);
            }
        }

        private static void closeQuietly(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
