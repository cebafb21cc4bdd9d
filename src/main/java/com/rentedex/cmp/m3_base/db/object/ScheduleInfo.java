package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A calendar-sync configuration the schedule page saved (its JSON), the last one counts. */
public class ScheduleInfo extends RealmObject {
    private String data;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
