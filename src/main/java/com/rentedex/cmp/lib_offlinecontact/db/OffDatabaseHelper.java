/*
 * Creates the offline-contacts SQLite schema at version 1. It has five tables, each keyed by a
 * text _id and each ending in four spare text columns, plus two indexes on the relationship table.
 * An upgrade drops every table named in tables and then recreates them all. All local contact data
 * is therefore lost and must be fetched again.
 */
package com.rentedex.cmp.lib_offlinecontact.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The offline address book: members, their posts in departments, units, posts and levels. */
public class OffDatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "offline_contacts.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
     * opened.
     */
    private static final int DB_VERSION = 1;
    /**
     * Appended to every CREATE statement so that each table carries the same four spare text
     * columns.
     */
    private static final String EXPANDING = "expanding1 TEXT, expanding2 TEXT, expanding3 TEXT, expanding4 TEXT";

    /**
     * Drives the drops in onUpgrade. A table added to onCreate must also be added here; otherwise,
     * on upgrade, its CREATE TABLE fails because the table still exists.
     */
    public static final String[] tables = {"offmember", "offrelationship", "offunit", "offpost", "offlevel"};

    public OffDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE offmember (_id TEXT PRIMARY KEY, name TEXT, sortid INTEGER, spell TEXT, fspell TEXT,"
                + " mobilephone TEXT, tel TEXT, ws TEXT, email TEXT, ins INTEGER, view INTEGER, mark TEXT, elevel TEXT,"
                + " epost TEXT, workadds TEXT, wx TEXT, wb TEXT, homeadds TEXT, port TEXT, adds TEXT, " + EXPANDING + ")");
        db.execSQL("CREATE TABLE offrelationship (_id TEXT PRIMARY KEY, mid TEXT, aid TEXT, did TEXT, pid TEXT, lid TEXT,"
                + " show_tel INTEGER, show_level INTEGER, available_flow INTEGER, available_form INTEGER,"
                + " available_edoc INTEGER, available_contacts INTEGER, type TEXT, " + EXPANDING + ")");
        db.execSQL("CREATE TABLE offunit (_id TEXT PRIMARY KEY, name TEXT, sortid INTEGER, parentid TEXT, scope INTEGER,"
                + " type TEXT, internal INTEGER, view INTEGER, path TEXT, org_mark TEXT, " + EXPANDING + ")");
        db.execSQL("CREATE TABLE offpost (_id TEXT PRIMARY KEY, name TEXT, sortid INTEGER, accountid TEXT, mark TEXT,"
                + " view INTEGER, " + EXPANDING + ")");
        db.execSQL("CREATE TABLE offlevel (_id TEXT PRIMARY KEY, name TEXT, sortid INTEGER, mark TEXT, accountid TEXT,"
                + " scope INTEGER, levelid INTEGER, grouplevelid TEXT, view INTEGER, " + EXPANDING + ")");
        // These two indexes serve lookups of relationship rows by their mid and did columns.
        db.execSQL("CREATE INDEX offrelationship_mid ON offrelationship(mid)");
        db.execSQL("CREATE INDEX offrelationship_did ON offrelationship(did)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop pass over a table that was never created.
        for (String table : tables) db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }
}
