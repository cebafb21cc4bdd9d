/*
 * Wraps one shared Gson instance for turning objects into JSON text and back. The JSONObject
 * overload parses the object's string form.
 */
package com.rentedex.cmp.common.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, java.lang.reflect.Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        // A null JSONObject gives null instead of reaching Gson.
        return json == null ? null : gson.fromJson(json.toString(), type);
    }
}
