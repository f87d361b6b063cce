/*
 * Keeps the push channel, push token and notification-permission flag in one private
 * SharedPreferences file, through static methods. init must run before any other call, because
 * every read and write goes through the static preferences handle it sets. savePushToken writes
 * all three values together, while clearPushToken drops only the channel and the token.
 */
package com.growingio.android.sdk.gpush.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.growingio.android.sdk.gpush.core.PushChannel;

/**
 * 本地数据操作类。
 * <p>
 * 数据统一使用 SharedPreferences 保存。
 */
public class DataHelper {

    private static final String SP_NAME = "growing_push_data";

    /**
     * 推送频道的 KEY
     */
    private static final String KEY_PUSH_CHANNEL = "GROWING_PUSH_CHANNEL";

    /**
     * 推送令牌的 KEY
     */
    private static final String KEY_PUSH_TOKEN = "GROWING_PUSH_TOKEN";

    /**
     * 标记当前设备是否打开了通知权限的 KEY
     */
    private static final String KEY_NOTIFICATION_ENABLED = "GROWING_NOTIFICATION_ENABLED";

    private static SharedPreferences sSharedPreferences;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Replaces any earlier handle; calling init again opens the same named file.
        sSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取推送频道，若未获取则返回空字符串
     *
     * @return 推送频道
     */
    public static String getPushChannel() {
        // Returns the empty string when nothing has been saved yet or after clearPushToken.
        return sSharedPreferences.getString(KEY_PUSH_CHANNEL, "");
    }

    /**
     * 获取 GPushToken，若未获取则返回空字符串
     *
     * @return Token
     */
    public static String getPushToken() {
        return sSharedPreferences.getString(KEY_PUSH_TOKEN, "");
    }

    /**
     * 保存 GPushToken
     *
     * @param channel               推送频道
     * @param pushToken             GPushToken
     * @param isNotificationEnabled 是否打开了通知权限
     */
    public static void savePushToken(PushChannel channel, String pushToken, boolean isNotificationEnabled) {
        // A null or empty token leaves the stored channel, token and flag untouched, so the
        // earlier values survive.
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        // apply writes to disk asynchronously but updates the in-memory values at once, so a
        // following getPushToken already sees the new token.
        sSharedPreferences.edit()
                .putString(KEY_PUSH_CHANNEL, channel.getChannelName())
                .putString(KEY_PUSH_TOKEN, pushToken)
                .putBoolean(KEY_NOTIFICATION_ENABLED, isNotificationEnabled)
                .apply();
    }

    public static boolean isNotificationEnabled() {
        // Defaults to true when nothing has been saved. clearPushToken does not remove this key,
        // so the last saved flag persists after clearing.
        return sSharedPreferences.getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    /**
     * 清除 GPushToken
     */
    public static void clearPushToken() {
        sSharedPreferences.edit()
                .remove(KEY_PUSH_CHANNEL)
                .remove(KEY_PUSH_TOKEN)
                .apply();
    }

}
