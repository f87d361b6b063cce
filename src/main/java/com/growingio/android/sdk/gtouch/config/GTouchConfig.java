/*
 * Holds the touch-popup, debug, exception-upload, host and push settings as a mutable object whose
 * setters return the same instance, so calls can be chained. Getters return the stored values
 * unchanged. The popup show timeout is the only value a setter checks before storing. clone builds
 * a fresh instance by passing every field back through those same setters.
 */
package com.growingio.android.sdk.gtouch.config;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;

public class GTouchConfig implements Cloneable {

    private static final String TAG = "GTouchConfig";
    /**
     * Popup display timeout in milliseconds; it is used whenever no valid value has been set.
     */
    private static final long DEFAULT_EVENT_POPUP_TIMEOUT = 5000;
    private EventPopupListener mEventPopupListener;
    /**
     * The timeout stays within 1 to 100,000 ms, because setEventPopupShowTimeout rejects anything
     * outside that range.
     */
    private long mEventPopupShowTimeout = DEFAULT_EVENT_POPUP_TIMEOUT;
    private boolean mEventPopupEnable = false;
    private boolean mDebugEnable = false;
    private boolean mUploadExceptionEnable = true;
    private String mMessageHost = null;
    private String mTrackHost = null;
    private boolean mPushEnable = true;

    public GTouchConfig setEventPopupListener(EventPopupListener listener) {
        mEventPopupListener = listener;
        return this;
    }

    public GTouchConfig setEventPopupShowTimeout(long timeout) {
        // Out-of-range values are only logged, and the previous value is kept. For example, 0 or
        // 150000 leaves a default of 5000 as it is, while 8000 replaces it.
        if (timeout <= 0) {
            Logger.d(TAG, "EventPopupShowTimeout can't less than or equal to 0");
        } else if (timeout > 100 * 1000) {
            Logger.d(TAG, "EventPopupShowTimeout can't greater than 100,000ms");
        } else {
            mEventPopupShowTimeout = timeout;
        }

        return this;
    }

    public EventPopupListener getEventPopupListener() {
        return mEventPopupListener;
    }

    public long getEventPopupShowTimeout() {
        return mEventPopupShowTimeout;
    }

    public boolean isEventPopupEnable() {
        return mEventPopupEnable;
    }

    public GTouchConfig setEventPopupEnable(boolean enable) {
        mEventPopupEnable = enable;
        return this;
    }

    public boolean isDebugEnable() {
        return mDebugEnable;
    }

    public GTouchConfig setDebugEnable(boolean enable) {
        mDebugEnable = enable;
        return this;
    }

    public boolean isUploadExceptionEnable() {
        return mUploadExceptionEnable;
    }

    public GTouchConfig setUploadExceptionEnable(boolean enable) {
        mUploadExceptionEnable = enable;
        return this;
    }

    public String getMessageHost() {
        return mMessageHost;
    }

    public GTouchConfig setMessageHost(String host) {
        mMessageHost = host;
        return this;
    }

    public String getTrackHost() {
        return mTrackHost;
    }

    public GTouchConfig setTrackHost(String host) {
        mTrackHost = host;
        return this;
    }

    public boolean isPushEnable() {
        return mPushEnable;
    }

    public GTouchConfig setPushEnable(boolean enable) {
        mPushEnable = enable;
        return this;
    }

    @Override
    public GTouchConfig clone() {
        // Builds a plain GTouchConfig rather than calling super.clone, so a subclass instance
        // clones to the base type. The listener reference is handed over as is, so both configs
        // share the same listener object.
        return new GTouchConfig().setEventPopupShowTimeout(mEventPopupShowTimeout)
                .setEventPopupEnable(mEventPopupEnable)
                .setDebugEnable(mDebugEnable)
                .setUploadExceptionEnable(mUploadExceptionEnable)
                .setMessageHost(mMessageHost)
                .setTrackHost(mTrackHost)
                .setPushEnable(mPushEnable)
                .setEventPopupListener(mEventPopupListener);
    }

}
