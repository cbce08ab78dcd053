/*
 * Small helpers for reading the server's JSON replies.
 */
package ru.calbeto.utils.net.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Разбор ответов сервера в JSON: {"result": "OK" | "ERROR", "answer_code", "msg"|"message", "data"}.
 */
public final class JsonUtils {

    public static JSONArray parseArray(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static boolean isOk(JSONObject json) {
        // Any result other than "ERROR", in any case, counts as success, and so does a missing
        // result.
        return !"ERROR".equalsIgnoreCase(json.optString("result", ""));
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // A missing key and a JSON null both give defaultValue.
        return json.has(key) && !json.isNull(key) ? json.optString(key, defaultValue) : defaultValue;
    }
}
