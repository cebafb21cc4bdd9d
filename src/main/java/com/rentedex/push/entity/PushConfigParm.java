/*
 * Holds a user's push settings and stores them in the private "push_config" shared preferences.
 * serializationToSharee writes each field under its own key. loadConfigToSharee reads them back
 * with the same defaults the fields start with, so a store that was never saved loads as receive,
 * vibration and sound on, a whole-day window and no blocked types. The blocked types travel as one
 * comma-joined string. equals and hashCode cover every field, comparing the array by content.
 */
package com.rentedex.push.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Objects;

/** The user's offline-message settings: receive, vibrate, sound, the daily window and blocked types. */
public class PushConfigParm {
    private static final String PREFS = "push_config";

    private boolean useReceive = true;
    private boolean vibrationRemind = true;
    private boolean soundRemind = true;
    /** The daily window for receiving; the whole day unless the user sets one. */
    private String startReceiveTime = "00:00:00";
    private String endReceiveTime = "23:59:59";
    /**
     * Null means no type is blocked.
     */
    private String[] notAllowReceiveType;

    public boolean isUseReceive() { return useReceive; }
    public void setUseReceive(boolean useReceive) { this.useReceive = useReceive; }
    public boolean isVibrationRemind() { return vibrationRemind; }
    public void setVibrationRemind(boolean vibrationRemind) { this.vibrationRemind = vibrationRemind; }
    public boolean isSoundRemind() { return soundRemind; }
    public void setSoundRemind(boolean soundRemind) { this.soundRemind = soundRemind; }
    public String getStartReceiveTime() { return startReceiveTime; }
    public void setStartReceiveTime(String startReceiveTime) { this.startReceiveTime = startReceiveTime; }
    public String getEndReceiveTime() { return endReceiveTime; }
    public void setEndReceiveTime(String endReceiveTime) { this.endReceiveTime = endReceiveTime; }
    public String[] getNotAllowReceiveType() { return notAllowReceiveType; }
    public void setNotAllowReceiveType(String[] types) { this.notAllowReceiveType = types; }

    public void serializationToSharee(Context context) {
        // apply writes to disk in the background. Reads of the same preferences see the new values
        // at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("useReceive", useReceive)
                .putBoolean("vibrationRemind", vibrationRemind)
                .putBoolean("soundRemind", soundRemind)
                .putString("startReceiveTime", startReceiveTime)
                .putString("endReceiveTime", endReceiveTime)
                .putString("notAllowReceiveType", notAllowReceiveType == null ? null : String.join(",", notAllowReceiveType))
                .apply();
    }

    public void loadConfigToSharee(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        useReceive = prefs.getBoolean("useReceive", true);
        vibrationRemind = prefs.getBoolean("vibrationRemind", true);
        soundRemind = prefs.getBoolean("soundRemind", true);
        startReceiveTime = prefs.getString("startReceiveTime", "00:00:00");
        endReceiveTime = prefs.getString("endReceiveTime", "23:59:59");
        String types = prefs.getString("notAllowReceiveType", null);
        // A missing or empty string loads as null, and "a,b" loads as {"a","b"}. An empty array is
        // therefore saved as "" and loads back as null.
        notAllowReceiveType = types == null || types.isEmpty() ? null : types.split(",");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PushConfigParm)) return false;
        PushConfigParm p = (PushConfigParm) o;
        return useReceive == p.useReceive && vibrationRemind == p.vibrationRemind && soundRemind == p.soundRemind
                && Objects.equals(startReceiveTime, p.startReceiveTime) && Objects.equals(endReceiveTime, p.endReceiveTime)
                && Arrays.equals(notAllowReceiveType, p.notAllowReceiveType);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, and the array's content hash, so equal settings
        // hash alike.
        return Objects.hash(useReceive, vibrationRemind, soundRemind, startReceiveTime, endReceiveTime) * 31
                + Arrays.hashCode(notAllowReceiveType);
    }
}
