/*
 * Holds two numeric id mappings read from a JSON object, taken from the "bu" and "bcs" keys by
 * fromJson; the getters and setters only store and return the two values.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class IdMappings {

    private static final String TAG = "IdMappings";
    private long mappingDeviceId;
    private long mappingAppUserId;

    public long getMappingDeviceId() {
        return mappingDeviceId;
    }

    public void setMappingDeviceId(long mappingDeviceId) {
        this.mappingDeviceId = mappingDeviceId;
    }

    public long getMappingAppUserId() {
        return mappingAppUserId;
    }

    public void setMappingAppUserId(long mappingAppUserId) {
        this.mappingAppUserId = mappingAppUserId;
    }

    /**
     * Returns null for a null object. It also returns null when either key is missing or cannot be
     * read as a long, because getLong then throws a JSONException, which is logged. A non-null
     * result therefore always has both fields set from the JSON.
     */
    public static IdMappings fromJson(JSONObject json) {
        IdMappings idMappings = null;
        try {
            if (json != null) {
                idMappings = new IdMappings();
                idMappings.setMappingDeviceId(json.getLong("bu"));
                idMappings.setMappingAppUserId(json.getLong("bcs"));
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
            idMappings = null;
        }
        return idMappings;
    }

    @Override
    public String toString() {
        return "IdMappings{" +
                "bu=" + mappingDeviceId +
                ", bcs=" + mappingAppUserId +
                '}';
    }
}
