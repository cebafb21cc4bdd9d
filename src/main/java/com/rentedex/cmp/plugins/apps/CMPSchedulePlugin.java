/*
 * Bridges a web page to the device calendar. Every call first asks for calendar read and write
 * permission, then either returns the last stored schedule configuration or stores a new one and
 * syncs. A sync posts the chosen apps and the previous sync time to the server. On an accepted
 * reply with immediateSync set, each returned event and its reminder are written to the calendar
 * provider. The provider event id is recorded in Realm against the server's event id, so a later
 * sync updates that event instead of inserting it again. The last sync time lives in a static
 * field, and every result reaches JS only through the callback context.
 */
package com.rentedex.cmp.plugins.apps;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.CalenderEventInfo;
import com.rentedex.cmp.m3_base.db.object.ScheduleInfo;
import com.rentedex.cmp.plugins.apps.utiles.SchduleManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both actions share one permission request; the action name and arguments are captured by the
 * listener and acted on only after the grant.
 */
public class CMPSchedulePlugin extends CordovaPlugin {
    //插件方法名
    private static final String ACTION_READ = "readConfig";//读取日历
    private static final String ACTION_WRITE = "writeConfig"; //同步日历

    private static String calanderEventURL = "content://com.android.calendar/events";
    /**
     * Reminders table of the calendar provider; the update path deletes rows from it and both
     * paths insert into it.
     */
    private static String CALANDER_REMIDER_URL = "content://com.android.calendar/reminders";

    /**
     * Sync time from the last accepted server reply, sent back as preSyncTime. It is static, so it
     * is shared by every instance in the process. It stays null until the first success, and until
     * then the parameter is left out.
     */
    private static String syncTime;

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Request code 112 ties this request to the check in onSucceed, so grants for other
        // requests are ignored there.
        AndPermission.with(this.cordova.getActivity())
                .requestCode(112)
                .permission(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {

                        // Cancelling the rationale dialog cancels the request, and onFailed reports error 58002 to JS.
                        AndPermission.rationaleDialog(CMPSchedulePlugin.this.cordova.getActivity(),rationale).show();
                    }
                }).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                if(112 == requestCode)
                {
                    if (action.equals(ACTION_READ)) {
                        // The first argument object holds the call's options; optJSONObject yields
                        // null when it is absent or not an object.
                        readConfig(args.optJSONObject(0), callbackContext);
                    }
                    else if (action.equals(ACTION_WRITE)) {
                        writeConfig(args.optJSONObject(0),callbackContext);
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // A denial marked "don't ask again" cannot be re-prompted, so the user is sent to
                // the settings dialog; the 58002 error below is sent in both cases.
                if (AndPermission.hasAlwaysDeniedPermission(CMPSchedulePlugin.this.cordova.getActivity(), deniedPermissions)) {

                    AndPermission.defaultSettingDialog(CMPSchedulePlugin.this.cordova.getActivity(), 400).show();
                }
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(58002, cordova.getActivity().getString(R.string.schedule_permission_denied),""));
            }
        }).start();
        return true;
    }

    /**
     * Saves the configuration first, then runs the server sync. A failed request therefore still
     * leaves the new configuration for readConfig to return. Expects args of the form {"data":
     * {...}}.
     */
    private void writeConfig(JSONObject args, final CallbackContext callbackContext) {
        JSONObject configuration = args.optJSONObject("data");
        Realm realm = Realm.getDefaultInstance();
        try {
            // Each call appends a new ScheduleInfo row rather than replacing one; readConfig reads
            // back the last row.
            ScheduleInfo info = new ScheduleInfo();
            info.setData(configuration.toString());

            realm.beginTransaction();
            realm.copyToRealm(info);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // Cancelling an open transaction lets the instance close in finally without a pending
            // write.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }

        // Missing keys read as false, 0 or null through the opt getters, so an empty configuration
        // gives autoSync false and no apps.
        boolean autoSync = configuration.optBoolean("autoSync");
        long interval = configuration.optLong("interval");
        final boolean immediateSync = configuration.optBoolean("immediateSync");
        final JSONArray apps = configuration.optJSONArray("apps");

        String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/events/sync/arrangetimes";
        JSONObject param = new JSONObject();
        try {
            param.put("apps", apps);
            if(syncTime != null){
                param.put("preSyncTime",syncTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A final copy is needed because the anonymous response handler captures it.
        final boolean finalAutoSync = autoSync;
        OkHttpRequestUtil.postAsync(url, param.toString(), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // Set when the response cannot be read or an event or reminder is not written:
                // the page then hears 58001 once the other events are done.
                boolean writeFailed = false;
                try {
                    JSONObject response = new JSONObject(responseString);
                    boolean success = response.optBoolean("success");
                    // A refused sync keeps the last sync time and config.
                    if (!success) {
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(58001, cordova.getActivity().getString(R.string.read_schedule_fail), ""));
                        return;
                    }
                    // The sync time and the saved config are updated before any event is written.
                    // A reply whose events partly fail still advances preSyncTime for the next
                    // sync.
                    syncTime = response.optString("syncTime");
                    // If the reply has no datas array, datas.length() throws; the outer catch then
                    // sets writeFailed and the page gets 58001.
                    JSONArray datas = response.optJSONArray("datas");
                    // Queried once per reply, so every event of this sync goes into the same
                    // calendar.
                    long calendarId = writableCalendarId();
                    //本地保存
                    SchduleManager.saveCalenderConfig(finalAutoSync,apps.toString(),syncTime);
                    for(int i = 0; i < datas.length();i++)
                    {
                        JSONObject data = datas.optJSONObject(i);
                        String subject = data.optString("subject");
                        String timeCalEventID = data.optString("timeCalEventID");
                        long beginDate = data.optLong("beginDate");
                        long endDate = data.optLong("endDate");
                        String type = data.optString("type");
                        String status = data.optString("status");
                        long alarmDate = data.optLong("alarmDate");
                        boolean hasAttachments = data.optBoolean("hasAttachments");
                        int signifyType = data.optInt("signifyType");
                        String senderName = data.optString("senderName");
                        boolean addedEvent = data.optBoolean("addedEvent");


                        ContentValues values= new ContentValues();
                        values.put(CalendarContract.Events.TITLE, subject);
                        // Type and status are joined with no separator; type "meeting" and status
                        // "1" give "meeting1".
                        values.put(CalendarContract.Events.DESCRIPTION,type+status); // 描述
                        values.put(CalendarContract.Events.CALENDAR_ID, calendarId); // 日历ID
                        values.put(CalendarContract.Events.ORIGINAL_ID,timeCalEventID);


                        // Setting and reading the millis back through Calendar returns the same
                        // value, so dtstart equals beginDate and dtend equals endDate, both epoch
                        // milliseconds.
                        Calendar calendar = Calendar.getInstance();


                        calendar.setTimeInMillis(beginDate);
                        long dtstart =  calendar.getTime().getTime(); // 开始时间
                        calendar.setTimeInMillis(endDate);
                        long dtend = calendar.getTime().getTime(); // 结束时间


                        values.put(CalendarContract.Events.DTSTART,dtstart);
                        values.put(CalendarContract.Events.DTEND, dtend); // 结束时间
                        // Always 1, since each event written below also gets a reminder row.
                        values.put(CalendarContract.Events.HAS_ALARM, 1); //是否有提醒闹钟，1为有
                        // Fixed zone applied to every event, whatever the device zone is.
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

                        //入库查询
                        Realm realm = null;
                        // Without immediateSync no calendar or Realm write happens. The reply
                        // still updates syncTime and the saved config, and success is returned.
                        if(immediateSync){
                            realm = Realm.getDefaultInstance();
                            try {
                                //查询数据库是否已存在此数据插入记录
                                RealmResults<CalenderEventInfo> results = realm.where(CalenderEventInfo.class).
                                        equalTo("timeCalEventID", timeCalEventID).findAll();
                                //首先查询计划日历列表是否存在次项目,如果存在，更新case
                                if(results != null && results .size()>0) {
                                    //已经存在日历项目 更新
                                    CalenderEventInfo eventInfo = results.last();
                                    // Uses the last matching mapping row; the insert path below
                                    // keeps at most one per timeCalEventID.
                                    long eventId = eventInfo.getEventId();
                                    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,eventId);
                                    ContentResolver contentResolver =   cordova.getActivity().getContentResolver();
                                    contentResolver.update(uri,values,null,null);
                                    // The event's earlier reminder goes, so it keeps one.
                                    contentResolver.delete(Uri.parse(CALANDER_REMIDER_URL), CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)});
                                    //开始提醒
                                    ContentValues reminder = new ContentValues();
                                    //事件提醒的设定
                                    reminder.put(CalendarContract.Reminders.EVENT_ID,eventId);
                                    // The server's alarmDate is stored as reminder minutes, the
                                    // offset before the event start, with no conversion.
                                    reminder.put(CalendarContract.Reminders.MINUTES,alarmDate);
                                    reminder.put(CalendarContract.Reminders.METHOD,CalendarContract.Reminders.METHOD_ALERT);

                                    try {
                                        Uri reminderUri = cordova.getActivity().getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URL),reminder);
                                        if(reminderUri == null) {
                                            // The next event goes on; the finally block below
                                            // still closes the realm.
                                            writeFailed = true;
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        writeFailed = true;
                                    }
                                } else {
                                    //未存在则插入新的事件
                                    Uri uri = cordova.getActivity().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
                                    // A failed event insert writes no reminder and no Realm
                                    // mapping. The same timeCalEventID takes the insert path again
                                    // on the next sync.
                                    if(null == uri) {
                                        writeFailed = true;
                                        continue;
                                    }
                                    //事件插入成功
                                    ContentValues reminder = new ContentValues();
                                    //事件提醒的设定
                                    reminder.put(CalendarContract.Reminders.EVENT_ID,ContentUris.parseId(uri));
                                    reminder.put(CalendarContract.Reminders.MINUTES,alarmDate);
                                    reminder.put(CalendarContract.Reminders.METHOD,CalendarContract.Reminders.METHOD_ALERT);
                                    Uri reminderUri = cordova.getActivity().getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URL),reminder);
                                    // The event row already exists here, but no Realm mapping is
                                    // saved. A later sync therefore inserts this event again
                                    // instead of updating it.
                                    if(reminderUri == null) {
                                        writeFailed = true;
                                        continue;
                                    }
                                    //事件插入成功 本地数据库保存
                                    CalenderEventInfo eventInfo = new CalenderEventInfo();
                                    eventInfo.setEventId(ContentUris.parseId(uri));
                                    eventInfo.setTimeCalEventID(timeCalEventID);
                                    eventInfo.setAutoSync(finalAutoSync);
                                    eventInfo.setApps(apps.toString());
                                    eventInfo.setSyncTime(syncTime);
                                    //存入数据库
                                    realm.beginTransaction();
                                    results.deleteAllFromRealm();
                                    realm.copyToRealm(eventInfo);
                                    realm.commitTransaction();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                writeFailed = true;
                                // Rolls back a half-done mapping write so the realm can be closed
                                // in finally.
                                if (realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                            } finally {
                                if (realm != null && !realm.isClosed()) {
                                    realm.close();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    writeFailed = true;
                }
                // One answer per sync: any failed event turns the whole call into 58001, even when
                // the others were written.
                if (writeFailed) {
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(58001, cordova.getActivity().getString(R.string.read_schedule_fail), ""));
                } else {
                    callbackContext.success();
                }
            }

            @Override
            public void onError(JSONObject errObj) {
                // Transport or HTTP failure: syncTime and the saved calendar config are left as
                // they were.
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(58001, cordova.getActivity().getString(R.string.read_schedule_fail),""));
            }
        });

    }

    /** The first calendar that takes new events; 1 when the provider names none. */
    private long writableCalendarId() {
        // Picks calendars whose access level is contributor or higher, such as owner, since lower
        // levels cannot take new events; try-with-resources closes the cursor.
        try (Cursor calendars = cordova.getActivity().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null)) {
            // No sort order is given, so "first" is the provider's own row order.
            if (calendars != null && calendars.moveToFirst()) return calendars.getLong(0);
        }
        // A null cursor falls through to this default just as an empty one does.
        return 1;
    }

    /**
     * Returns the data string of the last stored ScheduleInfo, or an empty string when none has
     * been saved; args is not read.
     */
    private void readConfig(JSONObject args, final CallbackContext callbackContext) {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<ScheduleInfo> results = realm.where(ScheduleInfo.class).findAll();
            if(results != null && results.size() >0)
            {
                ScheduleInfo configuration = results.last();
                callbackContext.success(configuration.getData());
            }else{
                callbackContext.success("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }
    }
}
