/*
 * Part of the Realm stand-in (see Realm.java): which file a Realm keeps its rows in.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final File m_file;
    private final boolean m_deleteRealmIfMigrationNeeded;

    private RealmConfiguration(File file, boolean deleteRealmIfMigrationNeeded) {
        m_file = file;
        m_deleteRealmIfMigrationNeeded = deleteRealmIfMigrationNeeded;
    }

    File getFile() {
        return m_file;
    }

    boolean shouldDeleteRealmIfMigrationNeeded() {
        return m_deleteRealmIfMigrationNeeded;
    }

    public static class Builder {

        private boolean m_deleteRealmIfMigrationNeeded;

        /**
         * Stored rows that don't fit the model classes are deleted instead of failing.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            m_deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            // The init check happens here at build, whereas Realm's Builder constructor already
            // throws before Realm.init.
            return new RealmConfiguration(Realm.defaultFile(), m_deleteRealmIfMigrationNeeded);
        }
    }
}
