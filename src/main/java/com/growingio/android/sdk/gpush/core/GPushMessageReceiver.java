/*
 * Broadcast receiver base that unpacks push intents and hands them to the IPushReceiver callbacks
 * a subclass implements. Extras are looked up under the simple class names of GPushCommand and
 * OriginalPushMessage; a command wins, so an intent carrying both only reaches the command path.
 */
package com.growingio.android.sdk.gpush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;

public abstract class GPushMessageReceiver extends BroadcastReceiver implements IPushReceiver{

	public static final String ACTION_PUSH_MESSAGE = "com.growingio.push.intent.action.MESSAGE";

	/**
	 * Final so subclasses receive data only through the callbacks.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		GPushCommand pushCommand = intent.getParcelableExtra(GPushCommand.class.getSimpleName());
		if (pushCommand != null) {
			onPushCommand(context, pushCommand);
		} else {
			OriginalPushMessage pushMessage = intent.getParcelableExtra(OriginalPushMessage.class.getSimpleName());
			if (pushMessage != null) {
				onPushMessage(context, pushMessage);
			}
		}
	}

	private void onPushCommand(Context context, @NonNull GPushCommand pushCommand) {
		switch (pushCommand.getCommandType()) {
			case GPushCommand.REGISTER:
				// A register command with an empty argument list is dropped; otherwise its first
				// argument goes to onRegister.
				if (pushCommand.getCommandArguments().size() > 0) {
					onRegister(context, pushCommand.getPushChannel(), pushCommand.getCommandArguments().get(0));
				}
				break;
			case GPushCommand.UNREGISTER:
				onUnregister(context);
				break;
			default:
				break;
		}
	}

	private void onPushMessage(Context context, @NonNull OriginalPushMessage pushMessage) {
		// Only clicked notifications are forwarded; other message types are ignored.
		switch (pushMessage.getMessageType()) {
			case OriginalPushMessage.NOTIFICATION_MESSAGE_CLICKED:
				onNotificationMessageClicked(context, pushMessage);
				break;
			default:
				break;
		}
	}
}
