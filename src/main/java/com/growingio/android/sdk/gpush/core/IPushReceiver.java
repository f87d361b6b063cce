/*
 * Three callbacks, each given a Context: registration brings a token for a PushChannel,
 * unregistration brings nothing more, and a notification click brings its OriginalPushMessage.
 */
package com.growingio.android.sdk.gpush.core;

import android.content.Context;

import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;

/**
 * The app's side of push: GPushMessageReceiver turns the SDK's broadcasts into these calls.
 */
public interface IPushReceiver {

    void onRegister(Context context, PushChannel pushChannel, String token);

    void onUnregister(Context context);

    void onNotificationMessageClicked(Context context, OriginalPushMessage message);
}
