/*
 * Register whose methods all do nothing; the factory returns it when no channel is chosen, so
 * callers need no null checks.
 */
package com.growingio.android.sdk.gpush.core.register;

import android.content.Context;

public class NullPushRegister implements IPushRegister {

    @Override
    public void authentication(String appId, String appKey) {
    }

    @Override
    public void registerPush(Context context) {
    }

    @Override
    public void unregisterPush() {
    }
}
