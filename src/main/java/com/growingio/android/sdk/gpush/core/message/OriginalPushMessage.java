/*
 * Represents a raw message as delivered by a push channel. On top of GPushMessage it adds the kind
 * of event (pass-through received, notification arrived, or notification clicked), a pass-through
 * flag, and the click action with its target URI or class name. Instances come from fromJson,
 * which parses the channel's JSON payload, or from the Parcel constructor. The no-arg constructor
 * is private, so other code cannot build one empty. The JSON carries no message type, so callers
 * set it afterwards with setMessageType.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.os.Parcel;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道方原始透传消息
 */

public class OriginalPushMessage extends GPushMessage {
  /**
   * Message types 1 to 3. PushMessageDispatcher handles NOTIFICATION_MESSAGE_CLICKED itself and
   * broadcasts the rest.
   */
  public static final int PASS_THROUGH_MESSAGE_RECEIVED = 1; // 透传消息送达
  public static final int NOTIFICATION_MESSAGE_ARRIVED = PASS_THROUGH_MESSAGE_RECEIVED + 1; // Push消息到达
  public static final int NOTIFICATION_MESSAGE_CLICKED = NOTIFICATION_MESSAGE_ARRIVED + 1; // Push消息被点击

  /**
   * 允许的消息类型
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface MessageType {
  }

  /**
   * Action types 1 to 4. The default of 0 matches none of them, so a click on such a message opens
   * nothing.
   */
  public static final int OPEN_APP = 1; // 打开应用
  public static final int OPEN_URI = OPEN_APP + 1; // 打开URI
  public static final int OPEN_INTERNAL_PAGE = OPEN_URI + 1; // 打开应用内界面
  public static final int CUSTOM = OPEN_INTERNAL_PAGE + 1; // 自定义

  /**
   * 允许的消息操作类型
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ActionType {
  }

  private static final String KEY_TITLE = "title";
  private static final String KEY_CONTENT = "content";
  private static final String KEY_EXTRA = "extra";
  private static final String KEY_IS_PASS_THROUGH = "isPassThrough";
  private static final String KEY_ACTION_TYPE = "actionType";
  private static final String KEY_ACTION_TARGET = "actionTarget";

  private static final String TAG = "OriginalPushMessage";

  private int mMessageType; // 消息类型

  @ActionType
  private int mActionType; // 点击消息后的操作类型

  private boolean mIsPassThrough; // 是否为透传消息

  private String mActionTarget; // 点击消息后打开的目标：URI/Class

  /**
   * Zero means no message type and no action until fromJson or a setter fills them.
   */
  private OriginalPushMessage() {
    this.mMessageType = 0;
    this.mActionType = 0;
    this.mIsPassThrough = false;
  }

  public int getMessageType() {
    return mMessageType;
  }

  public void setMessageType(@MessageType int messageType) {
    this.mMessageType = messageType;
  }

  public boolean isPassThrough() {
    return mIsPassThrough;
  }

  public void setPassThrough(boolean passThrough) {
    this.mIsPassThrough = passThrough;
  }

  public int getActionType() {
    return mActionType;
  }

  public String getActionTarget() {
    return mActionTarget;
  }

  /**
   * Returns null when the string is not valid JSON, when a key is missing or has the wrong type
   * (the JSONException is logged), or when title or content is empty. Every key is required,
   * including extra. For example,
   * {"title":"Hi","content":"Sale","isPassThrough":false,"actionType":2,"actionTarget":"a","extra":{"k":1}}
   * gives an OPEN_URI message whose extra maps k to "1".
   */
  public static OriginalPushMessage fromJson(String jsonStr) {
    try {
      OriginalPushMessage message = new OriginalPushMessage();
      JSONObject jsonObject = new JSONObject(jsonStr);

      String title = jsonObject.getString(KEY_TITLE);
      if (TextUtils.isEmpty(title)) {
        return null;
      } else {
        message.setTitle(title);
      }

      String content = jsonObject.getString(KEY_CONTENT);
      if (TextUtils.isEmpty(content)) {
        return null;
      } else {
        message.setContent(content);
      }

      message.setPassThrough(jsonObject.getBoolean(KEY_IS_PASS_THROUGH));
      // Any int is accepted here without a range check; values outside 1 to 4 fall to the default
      // branch on click.
      message.mActionType = jsonObject.getInt(KEY_ACTION_TYPE);
      message.mActionTarget = jsonObject.getString(KEY_ACTION_TARGET);

      Map<String, String> extra = new HashMap<>();
      JSONObject extraObject = jsonObject.getJSONObject(KEY_EXTRA);
      Iterator<String> keys = extraObject.keys();

      while (keys.hasNext()) {
        String key = keys.next();
        // getString converts non-string values to text, so numbers and booleans in extra are
        // stored as strings.
        String value = extraObject.getString(key);
        extra.put(key, value);
      }

      // The message type is left at 0 here and must be set by the caller.
      message.setExtra(extra);

      return message;
    } catch (JSONException e) {
      Logger.e(TAG, e);
    }

    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parent fields go first and these four follow. The Parcel constructor calls super(in) before
    // reading them in the same order.
    super.writeToParcel(dest, flags);
    dest.writeInt(this.mMessageType);
    dest.writeInt(this.mActionType);
    dest.writeString(this.mActionTarget);
    // The boolean is stored as one byte; on reading, any nonzero byte means true.
    dest.writeByte(this.mIsPassThrough ? (byte) 1 : (byte) 0);
  }

  protected OriginalPushMessage(Parcel in) {
    super(in);
    this.mMessageType = in.readInt();
    this.mActionType = in.readInt();
    this.mActionTarget = in.readString();
    this.mIsPassThrough = in.readByte() != 0;
  }

  public static final Creator<OriginalPushMessage> CREATOR = new Creator<OriginalPushMessage>() {
    @Override
    public OriginalPushMessage createFromParcel(Parcel source) {
      return new OriginalPushMessage(source);
    }

    @Override
    public OriginalPushMessage[] newArray(int size) {
      return new OriginalPushMessage[size];
    }
  };
}
