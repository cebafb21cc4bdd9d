// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): a plugin's
// answer to a page's call, with its status and message, as Cordova's PluginResult.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
    public enum Status {NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR}

    private final Status status;
    private final Object message;
    private boolean keepCallback;

    public PluginResult(Status status) {
        // A bare status gets a null message here, so getMessage returns the text null. Cordova's
        // PluginResult instead fills in a short text naming the status.
        this(status, (Object) null);
    }

    public PluginResult(Status status, String message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, JSONArray message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, int message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, boolean message) {
        this(status, (Object) message);
    }

    private PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public int getStatus() {
        return status.ordinal();
    }

    public Object getMessageObject() {
        return message;
    }

    /** The message as the page's JavaScript receives it. */
    public String getMessage() {
        if (message == null) return "null";
        if (message instanceof String) return JSONObject.quote((String) message);
        return message.toString();
    }
}
