/*
 * Handles a GPushCommand result coming from a push channel. After a successful REGISTER, it
 * reports the push token, channel, package and notification-permission state as visitor variables.
 * Then, for every command, it rebroadcasts the command to GPushMessageReceiver within the app's
 * package. dispatchUnregisterCommand builds a successful UNREGISTER command and runs it through
 * the same path before clearing the stored token. The token is saved through DataHelper only after
 * the visitor upload succeeds, so a failed upload does not update the saved token.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.content.Context;
import android.content.Intent;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.GPushMessageReceiver;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.data.DataHelper;
import com.growingio.android.sdk.gpush.core.event.VisitorVarEvent;
import com.growingio.android.sdk.gpush.core.net.HttpClient;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令分发类
 */

public final class PushCommandDispatcher {
  private static final String TAG = "PushCommandDispatcher";

  /**
   * Visitor variable keys sent when a registration succeeds.
   */
  private static final String VISITOR_PUSH_CHANNEL = "gio_push_channel";
  private static final String VISITOR_PUSH_TOKEN = "gio_push_token";
  private static final String VISITOR_PUSH_PACKAGE = "gio_push_package";
  private static final String VISITOR_NOTIFICATION_ENABLED = "gio_notification_enabled";

  public static void dispatch(Context context, GPushCommand command) {
    Logger.d(TAG, "dispatch: " + command.toString());

    List<String> arguments = command.getCommandArguments();
    String pushToken = null;
    String project = null;

    // Arguments are read by position: the first is the push token, the second the project. A
    // missing argument stays null, and putting a null token into the JSONObject leaves
    // gio_push_token out.
    if (arguments != null && arguments.size() > 0) pushToken = arguments.get(0);
    if (arguments != null && arguments.size() > 1) project = arguments.get(1);

    switch (command.getCommandType()) {
      case GPushCommand.REGISTER: {
        // Only a successful registration is reported. Failed registrations and unregisters go
        // straight to the broadcast.
        if (command.getResultCode() == GPushCommand.SUCCESS) {
          savePushToken(context, command.getPushChannel(), pushToken);
        }
      }
      break;
      default:
        break;
    }

    // Runs for every command type and result, after any token upload has been started.
    sendCommandToReceiver(context, command);
  }

  public static void dispatchUnregisterCommand(Context context, PushChannel channel) {
    if (channel != null) {
      GPushCommand command = new GPushCommand();
      command.setCommandType(GPushCommand.UNREGISTER);
      command.setResultCode(GPushCommand.SUCCESS);
      command.setPushChannel(channel);
      dispatch(context, command);
      // Runs after dispatch, so the UNREGISTER broadcast goes out before the token is cleared.
      DataHelper.clearPushToken(); // 清理DataHelper保存的Token
    }
  }

  private static void sendCommandToReceiver(Context context, GPushCommand command) {
    Intent commandIntent = new Intent(GPushMessageReceiver.ACTION_PUSH_MESSAGE);
    // The extra key is the simple class name "GPushCommand", and the receiver must read it under
    // that key.
    commandIntent.putExtra(GPushCommand.class.getSimpleName(), command);
    SystemUtil.sendBroadcast(context, commandIntent, context.getPackageName());
  }

  private static void savePushToken(Context context, PushChannel pushChannel, String pushToken) {
    // Notification permission is sampled once, at registration time, and sent with the token.
    boolean isNotificationEnabled = SystemUtil.isNotificationEnabled(context);
    uploadVisitorPushToken(pushChannel, pushToken, isNotificationEnabled);
  }

  private static void uploadVisitorPushToken(final PushChannel pushChannel, final String pushToken,
      final boolean isNotificationEnabled) {
    final JSONObject visitor = new JSONObject();

    try {
      visitor.put(VISITOR_PUSH_CHANNEL, pushChannel.getChannelName());
      visitor.put(VISITOR_PUSH_TOKEN, pushToken);
      visitor.put(VISITOR_PUSH_PACKAGE, CoreInitialize.coreAppState().getSPN());
      visitor.put(VISITOR_NOTIFICATION_ENABLED, isNotificationEnabled);
    } catch (JSONException e) {
      Logger.e(TAG, e);
      return;
    }

    // The visitor is set on the SDK before the upload, whatever the upload's outcome.
    GrowingIO.getInstance().setVisitor(visitor);

    HttpClient.uploadEventImmediately(
        new VisitorVarEvent.EventBuilder().setVisitorVariable(visitor).build(),
        new DataCallback<Void>() {
          @Override
          public void onSuccess(Void result, Map<String, List<String>> responseHeaders) {
            Logger.d(TAG, "upload visitor push token successfully");
            // 保存PushToken
            DataHelper.savePushToken(pushChannel, pushToken, isNotificationEnabled);
          }

          @Override
          public void onFailed(int errorCode) {
            Logger.e(TAG, "upload visitor push token failed. errorCode = " + errorCode);
          }
        }
    );
  }
}
