package com.rentedex.cmp.cmpex;

import org.json.JSONException;
import org.json.JSONObject;

/** The error JSON handed to H5 pages and callers: code, message, detail and, when known, the request's id. */
public class CMPToJsErrorEntityUtile {
    public static JSONObject creatError(int code, String message, String detail) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("message", message);
            error.put("detail", detail);
        } catch (JSONException ignored) {
        }
        return error;
    }

    public static JSONObject creatError(String tag, int code, String message, String detail) {
        JSONObject error = creatError(code, message, detail);
        try {
            error.put("requestID", tag);
        } catch (JSONException ignored) {
        }
        return error;
    }

    /** The error JSON back as an error code (a missing one reads as -1). */
    public static CMPErrorCode getCMPError(JSONObject error) {
        if (error == null) return new CMPErrorCode(-1, null, null);
        return new CMPErrorCode(error.optInt("code", -1), error.optString("message"), error.optString("detail", error.optString("message")));
    }
}
