package com.rentedex.cmp.manager.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentedex.cmp.common.utils.LogUtils;

/**
 * 描述：用于管理创建Html用的数据库
 */
public class HtmlDataBaseHelper extends SQLiteOpenHelper {

    /**
     * Shared with the sync code, which builds its SQL around this name, so renaming it changes
     * where app rows are read and written.
     */
    public static final String C_sTable_AppListTable = "appListTable";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for existing files. onUpgrade
     * makes no changes, so schema changes would have to be handled there.
     */
    private static final int DB_VERSION = 1;//数据库版本


    /**
     * SQLiteOpenHelper does not open or create the file until getReadableDatabase or
     * getWritableDatabase is called. This log line therefore appears even if the file is never
     * created.
     */
    public HtmlDataBaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory) {
        super(context, databaseName, factory, DB_VERSION);
        LogUtils.i("HtmlDataBaseHelper", "初始化数据库" + databaseName);
    }

    /**
     * The id column is an "integer primary key", so it acts as the rowid and is filled in
     * automatically when an insert leaves it out, as the sync insert does. isDelete is a
     * soft-delete flag, and ext1 to ext15 are reserved text columns.
     */
    private static final String sqlCreateApplist = "CREATE TABLE IF NOT EXISTS " +
            C_sTable_AppListTable + " (" +
            "id integer primary key, " +
            "appId VARCHAR(30)," +
            "domain varchar(20), " +
            "appName VARCHAR(30)," +
            "desc VARCHAR(20), " +
            "bundleIdentifier VARCHAR(50)," +
            "version VARCHAR(20), " +
            "appShortAddress VARCHAR(100)," +
            "cmpShellVersion varchar(10), " +
            "appType VARCHAR(20), " +
            "iconUrl text, " +
            "serverIdentifier VARCHAR(30)," +
            "urlSchemes VARCHAR(50)," +
            "entry VARCHAR(200), " +
            "updateDate VARCHAR(50), " +
            "appJoinAddress text," +
            "md5 VARCHAR(50)," +
            "jsUrl VARCHAR(200)," +
            "tags text," +
            "appStatus VARCHAR(5)," +
            "bundleName VARCHAR(40)," +
            "bizMenuId VARCHAR(40)," +
            "gotoParam VARCHAR(100)," +
            "sortNum integer," +
            "isShow VARCHAR(5)," +
            "unSelect VARCHAR(5)," +
            "isDelete integer," + //0是未删除，1是已删除
            "isThird  integer," +
            "isPreset integer," +
            "hasPlugin integer," +
            // 预留字段
            "ext1 text," +
            "ext2 text," +
            "ext3 text," +
            "ext4 text," +
            "ext5 text," +
            "ext6 text," +
            "ext7 text," +
            "ext8 text," +
            "ext9 text," +
            "ext10 text," +
            "ext11 text," +
            "ext12 text," +
            "ext13 text," +
            "ext14 text," +
            "ext15 text);";


    /**
     * Holds message categories with sender, receiver and timestamp fields stored as text, plus the
     * same fifteen reserved ext columns.
     */
    private static final String slqMessageCategory = "CREATE TABLE IF NOT EXISTS " +
            "messageCategoryTable " +
            " (" + "id integer primary key, " +
            "appId VARCHAR(30)," +
            "unreadCount varchar(5)," +
            "content varchar(50)," +
            "createTime varchar(30)," +
            "serverIdentifier varchar(30)," +
            "orderId integer," +
            "thirdAppId VARCHAR(100)," +
            "appName varchar(50)," +
            "appType varchar(20)," +
            "iconUrl text," +
            "isDelete integer," +
            "body varchar(50), " +
            "fromId varchar(50), " +
            "fromname varchar(50), " +
            "gotoParams text, " +
            "groupname varchar(50), " +
            "msgtype varchar(20), " +
            "timestamp varchar(50), " +
            "toId varchar(50), " +
            "toname varchar(30), " +
            "type varchar(20)," +
            // 预留字段
            "ext1 text," +
            "ext2 text," +
            "ext3 text," +
            "ext4 text," +
            "ext5 text," +
            "ext6 text," +
            "ext7 text," +
            "ext8 text," +
            "ext9 text," +
            "ext10 text," +
            "ext11 text," +
            "ext12 text," +
            "ext13 text," +
            "ext14 text," +
            "ext15 text)";

    private static final String sqlTodoCategory = "CREATE TABLE IF NOT EXISTS " +
            "todoCategoryTable " +
            "(" + "id integer primary key," +
            "appId VARCHAR(30)," +
            "classificationName varchar(50)," +
            "subAppId varchar(5)," +
            "isThird integer," +
            "sortNum integer," +
            "status integer," +
            "isPortlet integer," +
            "portletParams text," +
            "canDrag integer," +//是否可拖动排序
            "total integer," +
            "isDelete integer)";

    /**
     * Runs only when the database file is first created. IF NOT EXISTS keeps each statement
     * harmless if a table is already present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreateApplist);
        db.execSQL(slqMessageCategory);
        db.execSQL(sqlTodoCategory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
