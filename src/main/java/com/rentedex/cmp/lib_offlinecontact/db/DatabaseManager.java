package com.rentedex.cmp.lib_offlinecontact.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Shares one open offline-contacts database between callers; it closes when the last one is done. */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final Context app;
    private final OffDatabaseHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    private DatabaseManager(Context app, OffDatabaseHelper helper) {
        this.app = app;
        this.helper = helper;
    }

    /** One instance per application: a new application (a new process) gets its own. */
    public static synchronized void initializeInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new DatabaseManager(app, new OffDatabaseHelper(app));
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance first.");
        }
        return instance;
    }

    /** The tag names the caller, for the log. */
    public synchronized SQLiteDatabase openDatabase(String tag) {
        if (openCount++ == 0 || database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
