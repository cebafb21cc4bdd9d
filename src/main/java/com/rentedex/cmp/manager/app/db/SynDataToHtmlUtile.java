/*
 * Keeps a per-server, per-user copy of the server's app list in the HTML database.
 * initHtmlDataBase only makes sure the file and tables exist. synAppListToHtml_160 runs one
 * transaction: it first flags every row as deleted, then inserts or updates each app in the new
 * list and clears that app's flag. Apps missing from the new list keep isDelete = 1. Both methods
 * are static synchronized, so they lock on the class and never run at the same time, and they
 * build the same database name.
 */
package com.rentedex.cmp.manager.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.manager.app.entity.ServerAppinfo;

import java.util.List;

public class SynDataToHtmlUtile {

    /**
     * 实例化Html专用数据库
     */
    public static synchronized void initHtmlDataBase() {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // The file is created only when server info exists and versionCompare against V_7_1
        // returns false.
        if (serverInfo != null && !ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo == null) {
                return;
            }
            // For example, server ID "s1" and user ID "u9" give
            // "serverId_s1_userId_u9_v201705262". This must match the name built in the sync
            // method, or the two methods would use different files.
            String databaseName = "serverId_" + serverInfo.getServerID() + "_userId_" + userInfo.getUserID() + "_v201705262";
            HtmlDataBaseHelper helper = null;
            try {
                helper = new HtmlDataBaseHelper(SpeechApp.getInstance(), databaseName, null);
                // Opening the database triggers onCreate for a new file. The handle is closed
                // straight away because only the file's creation is needed.
                SQLiteDatabase db = helper.getWritableDatabase();
                db.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 把应用列表缓存到Html使用的数据库中
     *
     * @param apps 服务器返回的应用列表
     */
    public static synchronized void synAppListToHtml_160(List<ServerAppinfo> apps) {
        // A null or empty list returns before the database is opened, so existing rows keep their
        // current isDelete values.
        if (apps == null || apps.size() < 1) {
            return;
        }
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (serverInfo == null || userInfo == null) {
            return;
        }
        String databaseName = "serverId_" + serverInfo.getServerID() + "_userId_" + userInfo.getUserID() + "_v201705262";

        // The database is opened before the try block, so a failure to open it goes up to the
        // caller instead of the catch below.
        SQLiteDatabase htmlDB = new HtmlDataBaseHelper(SpeechApp.getInstance(), databaseName, null).getWritableDatabase();
        try {
            htmlDB.beginTransaction();
            // Marks every row as deleted first. Each app in the list resets its own row to 0
            // below.
            htmlDB.execSQL("update " + HtmlDataBaseHelper.C_sTable_AppListTable + " set isDelete = ?", new String[]{"1"});
            for (ServerAppinfo info : apps) {
                //判断是否存在这个应用，没有就插入，有就更新
                Cursor appCursor = htmlDB.rawQuery("select * from " + HtmlDataBaseHelper.C_sTable_AppListTable + " where appType =? and appId=? and bizMenuId = ? " + "and bundleName=?",
                        new String[]{info.getAppType(), info.getAppId(), info.getBizMenuId(), info.getBundleName()});
                // Rows are matched on appType, appId, bizMenuId and bundleName together. No
                // matching row means the app is inserted.
                if (appCursor == null || appCursor.getCount() == 0) {
                    // The default status is "1", or "0" when sortNum is -1. Any appType other than
                    // default, biz or integration_shortcut overrides this to "-1". For example,
                    // biz with sortNum -1 gives "0", and type "x" with sortNum 5 gives "-1".
                    String status = "1";
                    if (info.getSortNum() == -1) {
                        status = "0";
                    }
                    if (!"default".equals(info.getAppType()) && !"biz".equals(info.getAppType())
                            && !"integration_shortcut".equals(info.getAppType())) {
                        status = "-1";
                    }
                    // The id column is left out so SQLite assigns it. Numeric getters are turned
                    // into strings, and isDelete starts at "0".
                    htmlDB.execSQL("INSERT INTO " + HtmlDataBaseHelper.C_sTable_AppListTable + " " +
                                    "(appId,domain,appName,desc, bundleIdentifier,version, appShortAddress,cmpShellVersion, appType, iconUrl, serverIdentifier,urlSchemes,entry, updateDate, appJoinAddress,md5,jsUrl,tags,appStatus,bundleName,bizMenuId,gotoParam,sortNum,isShow,unSelect,isThird,  isPreset, hasPlugin,isDelete)  " +
                                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new String[]{info.getAppId(), info.getDomain(), info.getAppName(), info.getDesc(), info.getBundleIdentifier(),
                                    info.getVersion(), info.getAppShortAddress(), info.getCmpShellVersion(), info.getAppType(), info.getIconUrl(), info.getServerIdentifier(),
                                    info.getUrlSchemes(), info.getEntry(), info.getUpdateDate(), info.getAppJoinAddress(), info.getMd5(), info.getJsUrl(), info.getTags(),
                                    status, info.getBundleName(), info.getBizMenuId(), info.getGotoParam(), info.getSortNum() + "", info.getIsShow(), info.getUnSelect(),
                                    info.getIsThird() + "", info.getIsPreset() + "", info.getHasPlugin() + "", "0"});
                } else {//存在则更新
                    // The update leaves appStatus, sortNum and unSelect unchanged, so the values
                    // stored on the device survive a resync. It also resets isDelete to 0.
                    htmlDB.execSQL("update " + HtmlDataBaseHelper.C_sTable_AppListTable +
                                    " set appId=?, domain=?,appName=?,desc=?, bundleIdentifier=?,version=?, appShortAddress=?,cmpShellVersion=?, appType=?, iconUrl=?, serverIdentifier=?,urlSchemes=?,entry=?, updateDate=?, appJoinAddress=?,md5=?,jsUrl=?,tags=?,bundleName=?,bizMenuId=?,gotoParam=?,isShow=?,isThird=?,  isPreset=?, hasPlugin=?, isDelete =? where appId = ? and appType=? and bizMenuId=? and bundleName=? ",

                            new String[]{info.getAppId(), info.getDomain(), info.getAppName(), info.getDesc(), info.getBundleIdentifier(),
                                    info.getVersion(), info.getAppShortAddress(), info.getCmpShellVersion(), info.getAppType(), info.getIconUrl(), info.getServerIdentifier(),
                                    info.getUrlSchemes(), info.getEntry(), info.getUpdateDate(), info.getAppJoinAddress(), info.getMd5(), info.getJsUrl(), info.getTags(),
                                    info.getBundleName(), info.getBizMenuId(), info.getGotoParam(), info.getIsShow(),
                                    info.getIsThird() + "", info.getIsPreset() + "", info.getHasPlugin() + "", "0", info.getAppId(), info.getAppType(), info.getBizMenuId(), info.getBundleName()});
                }
                // Each cursor is closed on every pass of the loop, so cursors do not pile up over
                // a long list.
                if (appCursor != null) {
                    appCursor.close();
                }
            }
            // This is reached only if every statement succeeds. Otherwise endTransaction rolls
            // everything back, including the bulk isDelete mark.
            htmlDB.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e("缓存APPlist到Html使用的数据库中错误");
        } finally {
            if (htmlDB != null) {
                // The transaction must end, with a commit or a rollback, before the database is
                // closed.
                htmlDB.endTransaction();
                htmlDB.close();
            }
        }
    }
}
