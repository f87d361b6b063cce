/*
 * Collects device and push registration details into an immutable object and renders them as a
 * flat JSON string. Values are set on the nested Builder, copied once into final fields by the
 * private constructor, and read only by toJsonString. The platform is fixed to "Android" because
 * the builder has no setter for it.
 */
package com.growingio.android.sdk.gpush.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTestInfo {

    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_CHANNEL_NAME = "channelName";
    private static final String KEY_SDK_VERSION = "sdkVersion";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_AUTH_TOKEN = "authToken";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PRODUCT_ID = "productId";

    private final String mPlatform;
    private final String mBrand;
    private final String mChannelName;
    private final String mSdkVersion;
    private final String mAppVersion;
    private final String mDeviceId;
    private final String mRegId;
    private final String mAuthToken;
    private final String mUserId;
    private final String mProductId;

    /**
     * The private constructor makes Builder.build the only way to create an instance. Changing the
     * builder afterwards does not affect an object already built.
     */
    private PushTestInfo(Builder builder) {
        this.mPlatform = builder.mPlatform;
        this.mBrand = builder.mBrand;
        this.mChannelName = builder.mChannelName;
        this.mSdkVersion = builder.mSdkVersion;
        this.mAppVersion = builder.mAppVersion;
        this.mDeviceId = builder.mDeviceId;
        this.mRegId = builder.mRegId;
        this.mAuthToken = builder.mAuthToken;
        this.mUserId = builder.mUserId;
        this.mProductId = builder.mProductId;
    }

    /**
     * Every key is written on each call. A field set to null through the builder is left out,
     * because JSONObject.put with a null value removes the key instead of storing it.
     */
    public String toJsonString() {
        // Stays the empty string if building the JSON throws, so callers get "" rather than an
        // exception.
        String testInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_PLATFORM, mPlatform);
            jsonObject.put(KEY_BRAND, mBrand);
            jsonObject.put(KEY_CHANNEL_NAME, mChannelName);
            jsonObject.put(KEY_SDK_VERSION, mSdkVersion);
            jsonObject.put(KEY_APP_VERSION, mAppVersion);
            jsonObject.put(KEY_DEVICE_ID, mDeviceId);
            jsonObject.put(KEY_REG_ID, mRegId);
            jsonObject.put(KEY_AUTH_TOKEN, mAuthToken);
            jsonObject.put(KEY_USER_ID, mUserId);
            jsonObject.put(KEY_PRODUCT_ID, mProductId);
            testInfo = jsonObject.toString();
        } catch (JSONException ignored) {
        }
        return testInfo;
    }

    public static final class Builder {
        /**
         * Fixed default; with no setter, this is always the platform value sent.
         */
        private String mPlatform = "Android";
        /**
         * Unset fields default to the empty string, so they appear in the JSON as "" rather than
         * being omitted. For example, a builder with only setBrand("x") yields platform "Android",
         * brand "x" and eight other keys holding "".
         */
        private String mBrand = "";
        private String mChannelName = "";
        private String mSdkVersion = "";
        private String mAppVersion = "";
        private String mDeviceId = "";
        private String mRegId = "";
        private String mAuthToken = "";
        private String mUserId = "";
        private String mProductId = "";

        public Builder() {
        }

        public Builder setBrand(String brand) {
            this.mBrand = brand;
            return this;
        }

        public Builder setChannelName(String channelName) {
            this.mChannelName = channelName;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.mSdkVersion = sdkVersion;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        public Builder setRegId(String regId) {
            this.mRegId = regId;
            return this;
        }

        public Builder setAuthToken(String authToken) {
            this.mAuthToken = authToken;
            return this;
        }

        public Builder setUserId(String userId) {
            this.mUserId = userId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.mProductId = productId;
            return this;
        }

        /**
         * Can be called repeatedly; each call snapshots the builder's current values into a new
         * instance.
         */
        public PushTestInfo build() {
            return new PushTestInfo(this);
        }
    }
}
