/*
 * Base for channel registers that keeps the credentials passed to authentication for subclasses.
 */
package com.growingio.android.sdk.gpush.core.register;

public abstract class BasePushRegister implements IPushRegister {

    /**
     * These stay null until authentication runs; the key may stay null for channels without one.
     */
    protected String mAppId;
    protected String mAppKey;

    @Override
    public void authentication(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

}
