/*
 * Describes one splash entry parsed from JSON: an id, an imageUrl, a ctaUrl, a priority, an update
 * time and a Rule. fromJson requires both URL strings to be non-empty and the rule to parse, and
 * otherwise returns null rather than a partial object. The state field is never set by fromJson
 * and stays null until setState is called. Apart from the extra URL check, parsing follows the
 * same steps as PopupWindowEvent.fromJson.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashContent {

    private static final String TAG = "SplashContent";
    private int id;
    private String state;
    private String imageUrl;
    private String ctaUrl;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public void setCtaUrl(String ctaUrl) {
        this.ctaUrl = ctaUrl;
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
     * Checks run in order: "id", then "imageUrl", then "ctaUrl". An empty string at either URL
     * stops parsing with null before later keys are read. Only after that are "updateAt",
     * "priority" and "rule" read. A missing key or wrong type throws a JSONException, which is
     * logged and also gives null, so an entry with valid URLs but no "priority" is dropped.
     */
    public static SplashContent fromJson(JSONObject json) {
        SplashContent splashContent = null;
        try {
            if (json != null) {
                splashContent = new SplashContent();
                splashContent.setId(json.getInt("id"));
                splashContent.setImageUrl(json.getString("imageUrl"));
                if (TextUtils.isEmpty(splashContent.getImageUrl())) {
                    splashContent = null;
                } else {
                    splashContent.setCtaUrl(json.getString("ctaUrl"));
                    if (TextUtils.isEmpty(splashContent.getCtaUrl())) {
                        splashContent = null;
                    } else {
                        splashContent.setUpdateAt(json.getLong("updateAt"));
                        splashContent.setPriority(json.getInt("priority"));

                        // A rule rejected by Rule.fromJson, for example one with an empty action,
                        // drops the whole splash.
                        Rule rule = Rule.fromJson(json.getJSONObject("rule"));
                        if (rule == null) {
                            splashContent = null;
                        } else {
                            splashContent.setRule(rule);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
            splashContent = null;
        }
        return splashContent;
    }

    @Override
    public String toString() {
        return "SplashContent{" +
                "id=" + id +
                ", state='" + state + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", ctaUrl='" + ctaUrl + '\'' +
                ", priority=" + priority +
                ", updateAt=" + updateAt +
                ", rule=" + rule +
                '}';
    }
}
