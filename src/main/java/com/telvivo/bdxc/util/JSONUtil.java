/*
 * Null-tolerant readers over org.json objects that return empty defaults instead of null or
 * exceptions, plus Gson helpers that return null on malformed JSON. A missing key yields a fresh
 * empty object or array, so callers can chain getJSONObject and getJSONArray without null checks.
 */
package com.telvivo.bdxc.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON 读取工具：取值失败时返回空值（""、0、空对象、空数组），不返回 null
 */
public class JSONUtil {

    private static final Gson GSON = new Gson();

    public static String getString(JSONObject json, String key) {
        if (json == null || key == null) {
            return "";
        }
        Object value = json.opt(key);
        // JSONObject.NULL is the JSON null marker. Without this check it would come back as the
        // text 'null'.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        // Non-string values go through toString, so the number 12 comes back as '12'.
        return value.toString();
    }

    public static int getInt(JSONObject json, String key) {
        // optInt coerces numbers and numeric strings: 3.7 gives 3, and non-numeric text gives 0.
        return json == null || key == null ? 0 : json.optInt(key, 0);
    }

    public static long getLong(JSONObject json, String key) {
        return json == null || key == null ? 0 : json.optLong(key, 0);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject value = json == null || key == null ? null : json.optJSONObject(key);
        // The empty object is created anew on each call, so writes to it never reach json.
        return value == null ? new JSONObject() : value;
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        JSONObject value = array == null ? null : array.optJSONObject(index);
        return value == null ? new JSONObject() : value;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        JSONArray value = json == null || key == null ? null : json.optJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    /**
     * 解析为对象，失败返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Gson returns null for null or empty input. JsonParseException covers both syntax
            // errors and type mismatches.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtil.LogE("fromJson: " + e.getMessage());
            return null;
        }
    }

    /**
     * 按泛型类型解析，如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()，失败返回 null
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.LogE("fromJson: " + e.getMessage());
            return null;
        }
    }
}
