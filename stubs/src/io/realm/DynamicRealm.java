/*
 * Stand-in for the Realm database library (io.realm): the served Realm builds need Android native
 * code and lack RealmConfiguration.Builder(Context), so this small object store takes its place.
 */
package io.realm;

/**
 * The handle a RealmMigration receives. The stand-in stores rows as field maps and has no schema to
 * change, so this handle offers no operations.
 */
public class DynamicRealm {

    DynamicRealm() {
    }
}
