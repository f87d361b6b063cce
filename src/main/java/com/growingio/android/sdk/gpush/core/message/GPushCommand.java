/*
 * Carries the result of a push-channel command, register or unregister, between components as a
 * Parcelable. It holds a command type, a result code, a list of string arguments and the channel
 * the command came from. Code fills the fields through setters, and writeToParcel writes them in a
 * fixed order. The Parcel constructor reads them back in that same order, so the two must be
 * changed together.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.growingio.android.sdk.gpush.core.PushChannel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 命令
 */

public class GPushCommand implements Parcelable {
  public static final int REGISTER = 1;
  /**
   * Command type values: REGISTER is 1 and UNREGISTER is 2.
   */
  public static final int UNREGISTER = REGISTER + 1;
  private int mCommandType;

  public static final int ERROR = -1;
  public static final int SUCCESS = 0;
  /**
   * Result codes: ERROR is -1, SUCCESS is 0, ERROR_SERVICE_UNAVAILABLE is 1 and
   * ERROR_AUTHENTICATION_ERROR is 2.
   */
  public static final int ERROR_SERVICE_UNAVAILABLE = SUCCESS + 1;
  public static final int ERROR_AUTHENTICATION_ERROR = ERROR_SERVICE_UNAVAILABLE + 1;
  private int mResultCode;

  /**
   * Starts as an empty list, and setCommandArguments ignores null, so setters never leave it null.
   */
  private List<String> mCommandArguments = new ArrayList<>(); // 根据不同命令类型有不同的参数内容

  private PushChannel mPushChannel;

  public int getCommandType() {
    return mCommandType;
  }

  public int getResultCode() {
    return mResultCode;
  }

  /**
   * Returns the live list, not a copy, so a caller that edits it changes this command.
   */
  public List<String> getCommandArguments() {
    return mCommandArguments;
  }

  public PushChannel getPushChannel() {
    return mPushChannel;
  }

  public void setCommandType(@CommandType int commandType) {
    mCommandType = commandType;
  }

  public void setResultCode(@ErrorCode int resultCode) {
    mResultCode = resultCode;
  }

  public void setCommandArguments(List<String> commandArguments) {
    if (commandArguments != null) mCommandArguments = commandArguments;
  }

  public void setPushChannel(PushChannel pushChannel) {
    mPushChannel = pushChannel;
  }

  @Override
  public String toString() {
    return "GPushCommand{" + "mCommandType=" + mCommandType + ", mResultCode=" + mResultCode
        + ", mCommandArguments=" + mCommandArguments + ", mPushChannel=" + mPushChannel + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.mCommandType);
    dest.writeInt(this.mResultCode);
    dest.writeStringList(this.mCommandArguments);
    // The channel is written as its enum ordinal, with -1 for no channel. The reader must
    // therefore use the same PushChannel constant order.
    dest.writeInt(this.mPushChannel == null ? -1 : this.mPushChannel.ordinal());
  }

  public GPushCommand() {
  }

  protected GPushCommand(Parcel in) {
    this.mCommandType = in.readInt();
    this.mResultCode = in.readInt();
    this.mCommandArguments = in.createStringArrayList();
    int pushChannelOrdinal = in.readInt();
    // -1 maps back to null. Any other value indexes PushChannel.values(), so an ordinal out of
    // range throws ArrayIndexOutOfBoundsException.
    this.mPushChannel = pushChannelOrdinal == -1 ? null : PushChannel.values()[pushChannelOrdinal];
  }

  public static final Creator<GPushCommand> CREATOR = new Creator<GPushCommand>() {
    @Override
    public GPushCommand createFromParcel(Parcel source) {
      return new GPushCommand(source);
    }

    @Override
    public GPushCommand[] newArray(int size) {
      return new GPushCommand[size];
    }
  };

  /**
   * Source-retained marker for setCommandType's parameter. It is dropped at compile time and does
   * not check values at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface CommandType {
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface ErrorCode {
  }
}
