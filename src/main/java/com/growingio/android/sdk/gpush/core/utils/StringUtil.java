/*
 * Parses JSON object text into a JSONObject or a flat string map; empty or malformed input gives
 * an empty result instead of an exception.
 */
package com.growingio.android.sdk.gpush.core.utils;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    private static final String TAG = "StringUtil";

    /**
     * Each value goes through getString, so values that are not strings become their text form; a
     * key that fails is logged and skipped.
     */
    public static Map<String, String> string2Map(String str) {
        Map<String, String> map = new HashMap<>();
        JSONObject jsonObject = string2JSONObject(str);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            } catch (JSONException e) {
                Logger.e(TAG, e);
            }
        }
        return map;
    }

    public static JSONObject string2JSONObject(String str) {
        JSONObject jsonObject;
        // Null or "" skips parsing; a parse error prints the trace and falls back to an empty
        // object.
        if (!TextUtils.isEmpty(str)) {
            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
        } else {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

}
