/*
 * Routes an OriginalPushMessage received from a push channel. For a clicked notification, it
 * performs the message's action: launch the app, view a URI, start a named Activity, or
 * rebroadcast for custom handling. It then reports a click event. Every other message type is
 * rebroadcast to GPushMessageReceiver inside the app's package, keyed by the class's simple name.
 * The click event is uploaded directly and, if that upload fails, recorded again through
 * GrowingIO.track.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.GPushMessageReceiver;
import com.growingio.android.sdk.gpush.core.event.CustomEvent;
import com.growingio.android.sdk.gpush.core.net.HttpClient;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息分发类
 */

public final class PushMessageDispatcher {
  private static final String TAG = "PushMessageDispatcher";

  private static final String EVENT_PUSH_MESSAGE_CLICKED = "gio_push_message_clicked";
  private static final String EVENT_PARAM_CHANNEL = "gio_push_channel";
  private static final String EVENT_PARAM_TITLE = "gio_push_message_title";

  public static void dispatch(Context context, OriginalPushMessage message) {
    // Arrived and pass-through messages, and any other type, take the broadcast branch.
    if (message.getMessageType() == OriginalPushMessage.NOTIFICATION_MESSAGE_CLICKED) {
      onNotificationMessageClicked(context, message);
    } else {
      Intent messageIntent = new Intent(GPushMessageReceiver.ACTION_PUSH_MESSAGE);
      // The extra key is "OriginalPushMessage", which the receiver must use to read it back.
      messageIntent.putExtra(OriginalPushMessage.class.getSimpleName(), message);
      SystemUtil.sendBroadcast(context, messageIntent, context.getPackageName());
    }
  }

  /**
   * 处理消息点击操作
   *
   * @param context：Launch方Context
   * @param message：收到通道方原始消息
   */
  private static void onNotificationMessageClicked(Context context, OriginalPushMessage message) {
    // For an unknown action type, or OPEN_URI with an empty target or one that no app handles,
    // nothing is opened, but the click event is still posted.
    switch (message.getActionType()) {
      case OriginalPushMessage.OPEN_APP:
        openApp(context, message);
        break;
      case OriginalPushMessage.OPEN_URI:
        String uri = message.getActionTarget();
        if (!TextUtils.isEmpty(uri)) openUri(context, uri);
        break;
      case OriginalPushMessage.OPEN_INTERNAL_PAGE:
        openInternalPage(context, message);
        break;
      case OriginalPushMessage.CUSTOM:
        customAction(context, message);
        break;
      default:
        break;
    }

    // Posted after the action whether or not the action opened anything.
    postNotificationMessageClickedEvent(message);
  }

  private static void postNotificationMessageClickedEvent(final OriginalPushMessage message) {
    final JSONObject params = new JSONObject();
    try {
      params.put(EVENT_PARAM_TITLE, message.getTitle());
      params.put(EVENT_PARAM_CHANNEL, message.getPushChannel().getChannelName());
    } catch (JSONException e) {
      Logger.e(TAG, e);
      return;
    }

    // The upload goes out immediately, apart from the SDK's regular event queue. The callback runs
    // with the same params object that the fallback reuses.
    HttpClient.uploadEventImmediately(
        new CustomEvent.EventBuilder().setEventName(EVENT_PUSH_MESSAGE_CLICKED)
            .setEventVariable(params)
            .build(),
        new DataCallback<Void>() {
          @Override
          public void onSuccess(Void result, Map<String, List<String>> responseHeaders) {
            Logger.d(TAG, "Post notification message clicked event successfully");
          }

          @Override
          public void onFailed(int errorCode) {
            Logger.e(TAG, "Post notification message clicked event failed. errorCode = " + errorCode);
            // 如果上传失败，则调用SDK接口记录
            GrowingIO.getInstance().track(EVENT_PUSH_MESSAGE_CLICKED, params);
          }
        }
    );
  }

  private static void openUri(Context context, String uriString) {
    // Uri.parse does no validation. A bad or unhandled URI shows up only as the
    // ActivityNotFoundException below, which is logged and swallowed.
    Uri uri = Uri.parse(uriString);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // The context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start an
    // activity from a non-Activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Logger.e(TAG, e);
    }
  }

  private static void openApp(Context context, OriginalPushMessage message) {
    PackageManager packageManager = context.getPackageManager();
    // This is the app's own launcher intent. It is null when the app has no launcher activity, and
    // then nothing opens.
    Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
    if (intent != null) {
      Map<String, String> extra = message.getExtra();
      // Each extra is copied as a String extra. For example, extra {"k":"1"} makes
      // getStringExtra("k") return "1" in the launched activity.
      for (String key : extra.keySet()) intent.putExtra(key, extra.get(key));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  private static void openInternalPage(Context context, OriginalPushMessage message) {
    String clazz = message.getActionTarget();
    if (!TextUtils.isEmpty(clazz)) {
      try {
        // The action target must be a fully qualified class name. The loaded class is checked to
        // be an Activity subclass before any intent is built.
        Class activityClazz = Class.forName(clazz);
        if (Activity.class.isAssignableFrom(activityClazz)) {
          Intent intent = new Intent(context, activityClazz);
          Map<String, String> extra = message.getExtra();
          for (String key : extra.keySet()) intent.putExtra(key, extra.get(key));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        } else {
          Logger.e(TAG, clazz + " is not valid Activity Class!");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private static void customAction(Context context, OriginalPushMessage message) {
    // Same broadcast as the non-click path, so the receiver sees clicked messages only when the
    // action is CUSTOM.
    Intent messageIntent = new Intent(GPushMessageReceiver.ACTION_PUSH_MESSAGE);
    messageIntent.putExtra(OriginalPushMessage.class.getSimpleName(), message);
    SystemUtil.sendBroadcast(context, messageIntent, context.getPackageName());
  }
}
