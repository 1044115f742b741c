/*
 * Lazily builds and caches two Realm configurations and opens instances from them. One
 * configuration is registered as Realm's default, and the other is kept private to this class. On
 * its first call with a context, each getter builds its configuration with a file name, schema
 * version 1 and a migration that does nothing. Later calls reuse the cached configuration even
 * when the context is null. Callers own each Realm they get back and must close it.
 */
package com.telrerex.telrerex.util;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public class RealmUtil {

    private static RealmConfiguration realmConfig;
    private static RealmConfiguration globalRealmConfig;
    private static RealmMigration realmMigration;
    private static RealmMigration globalRealmMigration;

    public static Realm getRealm(Context context) {
        // With no cached configuration, a null context cannot build one, so null is returned. Once
        // a configuration is built, the context is ignored.
        if (realmConfig == null) {
            if (context == null) {
                return null;
            }

            String realmName = "UserId.realm";
            if (realmMigration == null) {
                realmMigration = new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {

                    }
                };
            }

            realmConfig = new RealmConfiguration.Builder(context)
                    .name(realmName)
                    .schemaVersion(1)
                    .migration(realmMigration)
                    .build();

            // Registering the configuration as the default lets any code that calls
            // Realm.getDefaultInstance share this file.
            Realm.setDefaultConfiguration(realmConfig);
        }

        return Realm.getDefaultInstance();

    }

    public static Realm getGlobalRealm(Context context) {
        if (globalRealmConfig == null) {
            if (context == null) {
                return null;
            }

            String realmName = "TelreRex.realm";
            if (globalRealmMigration == null) {
                globalRealmMigration = new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {

                    }
                };
            }

            globalRealmConfig = new RealmConfiguration.Builder(context)
                    .name(realmName)
                    .schemaVersion(1)
                    .migration(globalRealmMigration)
                    .build();
        }

        // This configuration is never made the default, so its file is reached only through this
        // method.
        return Realm.getInstance(globalRealmConfig);
    }


}
