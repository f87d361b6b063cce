/*
 * Contract for a push channel adapter: receive credentials, then register with or unregister from
 * the channel.
 */
package com.growingio.android.sdk.gpush.core.register;

import android.content.Context;

/**
 * 推送 Push 渠道接入接口
 */
public interface IPushRegister {

    void authentication(String appId, String appKey);

    void registerPush(Context context);

    void unregisterPush();

}
