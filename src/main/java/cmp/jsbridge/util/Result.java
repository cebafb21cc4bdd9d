package cmp.jsbridge.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A bridge call's answer as the page reads it: {"success":..., "data" or "message":...}. */
public abstract class Result {
    private final JSONObject json = new JSONObject();

    protected Result(boolean success, String key, Object value) {
        try {
            json.put("success", success).put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
