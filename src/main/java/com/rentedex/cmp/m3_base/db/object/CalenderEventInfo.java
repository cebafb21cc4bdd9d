/*
 * A Realm row linking one server arrangement to the event written for it in the device calendar,
 * along with the sync that wrote it.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A server arrangement written into the device calendar: its event there, and the sync that wrote it. */
public class CalenderEventInfo extends RealmObject {
    /**
     * The device calendar's id for the written event.
     */
    private long eventId;
    /**
     * The server's id for the arrangement.
     */
    private String timeCalEventID;
    private boolean autoSync;
    private String apps;
    /**
     * Kept as a string; its format is set by the code that writes it.
     */
    private String syncTime;

    public long getEventId() { return eventId; }
    public void setEventId(long eventId) { this.eventId = eventId; }
    public String getTimeCalEventID() { return timeCalEventID; }
    public void setTimeCalEventID(String timeCalEventID) { this.timeCalEventID = timeCalEventID; }
    public boolean isAutoSync() { return autoSync; }
    public void setAutoSync(boolean autoSync) { this.autoSync = autoSync; }
    public String getApps() { return apps; }
    public void setApps(String apps) { this.apps = apps; }
    public String getSyncTime() { return syncTime; }
    public void setSyncTime(String syncTime) { this.syncTime = syncTime; }
}
