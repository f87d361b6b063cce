/*
 * Top-level configuration parsed from one JSON string: a list of splash entries, a list of popup
 * windows and the id mappings. fromJson walks "splashs", then "popupWindows", then "idMappings",
 * and passes each element to that entity's own fromJson, keeping only non-null results. Invalid
 * entries are skipped one at a time, but a missing array or mapping object discards the whole
 * config.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchEventConfig {

    private static final String TAG = "TouchEventConfig";

    private IdMappings idMappings;
    /**
     * Both lists start empty so fromJson can add to them directly. The setters replace the list
     * object itself, and the getters return that same list instance.
     */
    private List<SplashContent> splashs = new ArrayList<>();
    private List<PopupWindowEvent> popupWindows = new ArrayList<>();

    public IdMappings getIdMappings() {
        return idMappings;
    }

    public void setIdMappings(IdMappings idMappings) {
        this.idMappings = idMappings;
    }

    public List<SplashContent> getSplashs() {
        return splashs;
    }

    public TouchEventConfig setSplashs(List<SplashContent> splashs) {
        this.splashs = splashs;
        return this;
    }

    public List<PopupWindowEvent> getPopupWindows() {
        return popupWindows;
    }

    public TouchEventConfig setPopupWindows(List<PopupWindowEvent> popupWindows) {
        this.popupWindows = popupWindows;
        return this;
    }


    /**
     * Returns null for a null or empty string and for text that is not a JSON object. If
     * "idMappings" is present but IdMappings.fromJson rejects it, the config is still returned,
     * with a null idMappings, so callers must check that field separately.
     */
    public static TouchEventConfig fromJson(String json) {
        TouchEventConfig touchEventConfig = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                touchEventConfig = new TouchEventConfig();

                JSONObject object = new JSONObject(json);
                JSONArray splashsArr = object.getJSONArray("splashs");
                for (int i = 0; i < splashsArr.length(); i++) {
                    SplashContent splashContent = SplashContent.fromJson(splashsArr.getJSONObject(i));
                    if (splashContent != null) {
                        touchEventConfig.getSplashs().add(splashContent);
                    }
                }

                JSONArray windowsArr = object.getJSONArray("popupWindows");
                for (int i = 0; i < windowsArr.length(); i++) {
                    PopupWindowEvent popupWindowEvent = PopupWindowEvent.fromJson(windowsArr.getJSONObject(i));
                    if (popupWindowEvent != null) {
                        touchEventConfig.getPopupWindows().add(popupWindowEvent);
                    }
                }

                touchEventConfig.setIdMappings(IdMappings.fromJson(object.getJSONObject("idMappings")));

            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
            touchEventConfig = null;
        }

        return touchEventConfig;
    }

    @Override
    public String toString() {
        return "TouchEventConfig{" +
                "idMappings=" + idMappings +
                ", splashs=" + splashs +
                ", popupWindows=" + popupWindows +
                '}';
    }
}
