/*
 * Trigger rule used by both splash and popup entries: an action, a type, a RuleFilters and the
 * numeric fields startAt, endAt, triggerCd and limit. fromJson validates in a fixed order (action,
 * then type, then filters) and reads the four numbers only after those pass. It returns null at
 * the first failure.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule {

    private static final String TAG = "Rule";

    private String type;
    private String action;
    private RuleFilters filters;
    private long startAt;
    private long endAt;
    private long triggerCd;
    private int limit;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public RuleFilters getFilters() {
        return filters;
    }

    public void setFilters(RuleFilters filters) {
        this.filters = filters;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public long getTriggerCd() {
        return triggerCd;
    }

    public void setTriggerCd(long triggerCd) {
        this.triggerCd = triggerCd;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Returns null for a null object, for an empty "action" or "type", and when
     * RuleFilters.fromJson rejects "filters". A missing key or a non-numeric startAt, endAt,
     * triggerCd or limit throws a JSONException, which is logged and also gives null. Example:
     * {"action":"show","type":""} stops at the type check, before "filters" is ever looked up.
     */
    public static Rule fromJson(JSONObject json) {
        Rule rule = null;
        try {
            if (json != null) {
                rule = new Rule();
                rule.setAction(json.getString("action"));
                if (TextUtils.isEmpty(rule.getAction())) {
                    rule = null;
                } else {
                    rule.setType(json.getString("type"));
                    if (TextUtils.isEmpty(rule.getType())) {
                        rule = null;
                    } else {
                        // RuleFilters.fromJson returns null only when its own parsing throws. A
                        // filters object whose exprs all fail still yields an empty list, and that
                        // is accepted here.
                        RuleFilters ruleFilters = RuleFilters.fromJson(json.getJSONObject("filters"));
                        if (ruleFilters == null) {
                            rule = null;
                        } else {
                            rule.setFilters(ruleFilters);
                            rule.setStartAt(json.getLong("startAt"));
                            rule.setEndAt(json.getLong("endAt"));
                            rule.setTriggerCd(json.getLong("triggerCd"));
                            rule.setLimit(json.getInt("limit"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
            rule = null;
        }
        return rule;
    }

    @Override
    public String toString() {
        return "Rule{" +
                "type='" + type + '\'' +
                ", action='" + action + '\'' +
                ", filters=" + filters +
                ", startAt=" + startAt +
                ", endAt=" + endAt +
                ", limit=" + limit +
                '}';
    }
}
