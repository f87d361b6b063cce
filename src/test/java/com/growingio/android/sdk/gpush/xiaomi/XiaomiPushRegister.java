/*
 * Registers by dispatching a REGISTER command for PushChannel.XIAOMI, whose single argument is
 * "appId/appKey", and counts each call. It unregisters by dispatching that channel's unregister
 * command with the context saved at registration. sLast holds the most recently constructed
 * instance, so tests can reach the adapter the SDK built.
 */
package com.growingio.android.sdk.gpush.xiaomi;

import android.content.Context;

import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;

import java.util.Collections;

/**
 * The Xiaomi channel adapter's part, played in tests: the channel's token is its app id and key,
 * handed to the SDK as a REGISTER command, as an adapter does once its vendor answers.
 */
public class XiaomiPushRegister extends BasePushRegister {

    public static XiaomiPushRegister sLast;
    public int mRegisters;
    private Context mContext;

    public XiaomiPushRegister() {
        sLast = this;
    }

    @Override
    public void registerPush(Context context) {
        // Kept for unregisterPush, which takes no context, so registerPush must run before it.
        mContext = context;
        mRegisters++;
        GPushCommand command = new GPushCommand();
        command.setCommandType(GPushCommand.REGISTER);
        command.setPushChannel(PushChannel.XIAOMI);
        command.setCommandArguments(Collections.singletonList(mAppId + "/" + mAppKey));
        PushCommandDispatcher.dispatch(context, command);
    }

    @Override
    public void unregisterPush() {
        PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.XIAOMI);
    }
}
