/*
 * Stand-in for the Realm database library (io.realm): the served Realm builds need Android native
 * code and lack RealmConfiguration.Builder(Context), so this small object store takes its place.
 */
package io.realm;

/**
 * Called when a Realm file is opened whose stored schema version is lower than the configured one.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
