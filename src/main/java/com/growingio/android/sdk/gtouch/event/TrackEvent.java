/*
 * Carries one tracked action for the popup pipeline: action name, type, variables and an expiring
 * time read against TimeUtil.getMeasuringTime. Identity rests on action and type alone, so the
 * pipeline treats events sharing both as duplicates.
 */
package com.growingio.android.sdk.gtouch.event;

import org.json.JSONObject;

public class TrackEvent {
    /**
     * Values intended for the type field.
     */
    public static final String EVENT_TYPE_CUSTOM = "custom";
    public static final String EVENT_TYPE_SYSTEM = "system";

    public static final String SYSTEM_EVENT_APP_OPEN = "appOpen";

    private final String mAction;
    private final String mType;
    private final JSONObject mVariables;
    private final long mExpiringTime;

    public TrackEvent(String action, String type, JSONObject variables, long expiringTime){
        mAction = action;
        mType = type;
        mVariables = variables;
        mExpiringTime = expiringTime;
    }

    public JSONObject getVariables() {
        return mVariables;
    }

    public String getAction() {
        return mAction;
    }

    public String getType() {
        return mType;
    }

    public long getExpiringTime() {
        return mExpiringTime;
    }

    /**
     * Compares action and type null-safely; variables and expiring time are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a subclass instance never equals a plain TrackEvent.
        if (o == null || getClass() != o.getClass()) return false;

        TrackEvent that = (TrackEvent) o;

        if (mAction != null ? !mAction.equals(that.mAction) : that.mAction != null) return false;
        return mType != null ? mType.equals(that.mType) : that.mType == null;

    }

    @Override
    public int hashCode() {
        // Matches equals: 31 times the action's hash plus the type's hash, with null counting as
        // 0, so two null fields give 0.
        int result = mAction != null ? mAction.hashCode() : 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TrackEvent{" +
                "mAction='" + mAction + '\'' +
                ", mType='" + mType + '\'' +
                ", mVariables=" + mVariables +
                ", mExpiringTime=" + mExpiringTime +
                '}';
    }
}
