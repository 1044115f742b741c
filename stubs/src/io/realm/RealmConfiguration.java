/*
 * Stand-in for the Realm database library (io.realm): the served Realm builds need Android native
 * code and lack RealmConfiguration.Builder(Context), so this small object store takes its place.
 */
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Names a Realm file in the app's files folder, its schema version and its migration.
 */
public class RealmConfiguration {

    private final File mFile;
    private final long mSchemaVersion;
    private final RealmMigration mMigration;

    private RealmConfiguration(Builder builder) {
        mFile = new File(builder.mFolder, builder.mName);
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
    }

    File getFile() {
        return mFile;
    }

    long getSchemaVersion() {
        return mSchemaVersion;
    }

    RealmMigration getMigration() {
        return mMigration;
    }

    public static class Builder {

        private File mFolder;
        private String mName = "default.realm";
        private long mSchemaVersion;
        private RealmMigration mMigration;

        public Builder(Context context) {
            mFolder = context.getFilesDir();
        }

        public Builder name(String name) {
            // A null or empty name is kept here, unlike Realm, which throws.
            mName = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            mMigration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
