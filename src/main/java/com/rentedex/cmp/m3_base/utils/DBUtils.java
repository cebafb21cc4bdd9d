/*
 * Builds a named Realm configuration limited to the given module's classes, at schema version 1.
 */
package com.rentedex.cmp.m3_base.utils;

import io.realm.RealmConfiguration;

public class DBUtils {
    public static final long SCHEMA_VERSION = 1;

    public static RealmConfiguration getRealmConfiguration(String fileName, Object module) {
        // When a migration would be needed, the Realm file and all its data are deleted instead of
        // migrated.
        return new RealmConfiguration.Builder()
                .name(fileName)
                .modules(module)
                .schemaVersion(SCHEMA_VERSION)
                .deleteRealmIfMigrationNeeded()
                .build();
    }
}
