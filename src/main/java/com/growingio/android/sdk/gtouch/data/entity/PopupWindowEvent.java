/*
 * Describes one popup-window entry parsed from JSON: an id, a non-empty content string, a
 * priority, an update time and a Rule that must parse. fromJson builds the object field by field.
 * Whenever a required field is missing, empty or malformed, it returns null instead of a partial
 * object, so callers only need a null check. The state field is not read from JSON and stays null
 * until setState is called.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowEvent {

    private static final String TAG = "PopupWindowEvent";
    private int id;
    private String state;
    private String content;
    private int priority;
    private long updateAt;
    private Rule rule;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    /**
     * Reads "id" first, then "content". An empty content ends parsing early with null, so
     * "updateAt", "priority" and "rule" are read only for entries that have content. Any
     * JSONException from a missing or mistyped key is logged and also yields null.
     */
    public static PopupWindowEvent fromJson(JSONObject json) {
        PopupWindowEvent popupWindowEvent = null;
        try {
            if (json != null) {
                popupWindowEvent = new PopupWindowEvent();
                popupWindowEvent.setId(json.getInt("id"));
                popupWindowEvent.setContent(json.getString("content"));
                if (TextUtils.isEmpty(popupWindowEvent.getContent())) {
                    popupWindowEvent = null;
                } else {
                    popupWindowEvent.setUpdateAt(json.getLong("updateAt"));
                    popupWindowEvent.setPriority(json.getInt("priority"));
                    // getJSONObject throws when "rule" is absent. A rule that is present but
                    // rejected makes Rule.fromJson return null. Either way the whole popup is
                    // dropped.
                    Rule rule = Rule.fromJson(json.getJSONObject("rule"));
                    if (rule == null) {
                        popupWindowEvent = null;
                    } else {
                        popupWindowEvent.setRule(rule);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
            popupWindowEvent = null;
        }
        return popupWindowEvent;
    }

    @Override
    public String toString() {
        return "PopupWindowEvent{" +
                "id=" + id +
                ", state='" + state + '\'' +
                ", content='" + content + '\'' +
                ", priority=" + priority +
                ", updateAt=" + updateAt +
                ", rule=" + rule +
                '}';
    }
}
