/*
 * Builds one Realm configuration lazily on the first call, makes it the default, and hands out
 * Realm instances from it; it also copies a Contact into a new object. The first getRealm call
 * must pass a non-null Context, because later calls reuse the cached configuration and ignore the
 * argument.
 */
package com.hyphenate.easeui;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public class Utility {

    /**
     * Realm config.
     */
    private static RealmConfiguration realmConfig;
    private static RealmMigration realmMigration;
    public static Realm getRealm(Context context) {
        if (null == realmConfig) {
            // With no configuration yet and no context, null is returned, so callers must check
            // the result.
            if (null == context) return null;
            String realmName = "telrerex.realm";
            if (realmMigration == null) {
                realmMigration = new RealmMigration() {
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

                    }
                };
            }
            realmConfig = new RealmConfiguration.Builder(context)
                    .name(realmName)
                    .schemaVersion(0)
                    .migration(realmMigration)
                    .build();
            // Making this the default lets Realm.getDefaultInstance() elsewhere open the same
            // named file with the same schema version.
            Realm.setDefaultConfiguration(realmConfig);
        }
        return Realm.getDefaultInstance();
    }

    /**
     * Copy contact.
     *
     * @param contact the contact
     * @return the contact
     */
    public static Contact copyContact(Contact contact) {
        if(null == contact) return null;
        // A Contact made with new is not attached to any Realm, so the copy can be read or edited
        // outside a transaction.
        Contact copy = new Contact();
        copy.setmContactPhone(contact.getmContactPhone());
        copy.setmNickName(contact.getmNickName());
        copy.setmIcon(contact.getmIcon());
        return copy;
    }
}
