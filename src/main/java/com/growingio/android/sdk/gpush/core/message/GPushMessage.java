/*
 * Holds a push message's title, content, originating channel and string key/value extras, and
 * passes it across components as a Parcelable. writeToParcel and the Parcel constructor use the
 * same order: title, content, channel ordinal (-1 for none), extra count, then each key followed
 * by its value. OriginalPushMessage appends its own fields after these, so this order also fixes
 * where the subclass data starts.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.growingio.android.sdk.gpush.core.PushChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息
 */

public class GPushMessage implements Parcelable {
  private String mTitle;

  private String mContent;

  private PushChannel mPushChannel;

  /**
   * Starts empty, setExtra ignores null, and the Parcel constructor builds a new map. The
   * dispatchers can therefore iterate it without a null check.
   */
  private Map<String, String> mExtra = new HashMap<>();

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    this.mTitle = title;
  }

  public String getContent() {
    return mContent;
  }

  public void setContent(String content) {
    this.mContent = content;
  }

  /**
   * Returns the live map, so edits by a caller change this message.
   */
  public Map<String, String> getExtra() {
    return mExtra;
  }

  public void setExtra(Map<String, String> extra) {
    if (extra != null) this.mExtra = extra;
  }

  public PushChannel getPushChannel() {
    return mPushChannel;
  }

  public void setPushChannel(PushChannel pushChannel) {
    this.mPushChannel = pushChannel;
  }

  @Override
  public String toString() {
    return "GPushMessage{" + "mTitle='" + mTitle + '\'' + ", mContent='" + mContent + '\''
        + ", mPushChannel=" + mPushChannel + ", mExtra=" + mExtra + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mTitle);
    dest.writeString(this.mContent);
    dest.writeInt(this.mPushChannel == null ? -1 : this.mPushChannel.ordinal());
    // The count goes first so the reader knows how many pairs follow. For example, two extras are
    // written as 2, k1, v1, k2, v2.
    dest.writeInt(this.mExtra.size());
    for (Map.Entry<String, String> entry : this.mExtra.entrySet()) {
      dest.writeString(entry.getKey());
      dest.writeString(entry.getValue());
    }
  }

  public GPushMessage() {
  }

  protected GPushMessage(Parcel in) {
    this.mTitle = in.readString();
    this.mContent = in.readString();
    int pushChannelOrdinal = in.readInt();
    // -1 becomes null; any other value must be a valid PushChannel ordinal or indexing throws.
    this.mPushChannel = pushChannelOrdinal == -1 ? null : PushChannel.values()[pushChannelOrdinal];
    int extraSize = in.readInt();
    // The size is only a capacity hint. Pairs are rebuilt in the order they were written, but
    // HashMap keeps no order.
    this.mExtra = new HashMap<>(extraSize);
    for (int i = 0; i < extraSize; i++) {
      String key = in.readString();
      String value = in.readString();
      this.mExtra.put(key, value);
    }
  }

  public static final Creator<GPushMessage> CREATOR = new Creator<GPushMessage>() {
    @Override
    public GPushMessage createFromParcel(Parcel source) {
      return new GPushMessage(source);
    }

    @Override
    public GPushMessage[] newArray(int size) {
      return new GPushMessage[size];
    }
  };
}
