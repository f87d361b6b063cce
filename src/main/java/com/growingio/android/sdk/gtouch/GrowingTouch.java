/*
 * Static entry points for the host app. startWithConfig first checks that it runs in the main
 * process with a new enough autotrack SDK that has been initialised, then starts the GTouchManager
 * singleton. The other methods forward popup and push toggles and status queries to that
 * singleton.
 */
package com.growingio.android.sdk.gtouch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;
import com.growingio.android.sdk.gtouch.utils.StringUtil;

public class GrowingTouch {
    private static final String TAG = "GrowingTouch";

    /**
     * 启动触达SDK内部各项
     */
    public static void startWithConfig(Context context, GTouchConfig config) {
        // A failed check that only logs returns false, and startup is skipped without an
        // exception.
        if (checkEnvironmentSuccessfully(context)) {
            GTouchManager.getInstance().startWithConfig(context, config);
        }
    }

    /**
     * Both branches act only on a real change of the popup flag, so repeated calls with the same
     * value do nothing.
     */
    public static void setEventPopupEnable(boolean enable) {
        if (enable) {
            GTouchManager.getInstance().enableEventPopup();
        } else {
            GTouchManager.getInstance().disableEventPopup();
        }
    }

    public static void enableEventPopupAndGenerateAppOpenEvent() {
        GTouchManager.getInstance().enableEventPopupAndGenerateAppOpenEvent();
    }

    public static boolean isEventPopupEnabled() {
        return GTouchManager.getInstance().getTouchConfig().isEventPopupEnable();
    }

    public static boolean isEventPopupShowing() {
        return GTouchManager.getInstance().isEventPopupShowing();
    }

    public static String sdkVersion() {
        return GTouchSdk.getVersionName();
    }

    public static void registerPush() {
        GTouchManager.getInstance().registerPush();
    }

    public static void unRegisterPush() {
        GTouchManager.getInstance().unRegisterPush();
    }

    /**
     * 检测GrowingIOAPI安装情况
     */
    private static boolean checkEnvironmentSuccessfully(Context context) {
        boolean result = false;
        // Running outside the main process is logged and returns false instead of throwing.
        if (!SystemUtil.isMainProcess(context)) {
            Log.e(TAG, "请确保只在UI进程中使用触达SDK的功能");
        } else {
            String error = "请集成Growing IO无埋点SDK";
            // Extracts a token such as "autotrack-2.6.9" from the core version string. Splitting
            // on "-" gives "autotrack" and "2.6.9", and the version must compare at or above
            // "2.6.9", which passes here since the comparison gives 0.
            String regex = "autotrack-\\d+\\.\\d+\\.\\d+";
            String autotrackVersion = StringUtil.getMatcher(regex, GrowingIO.getVersion());
            if (TextUtils.isEmpty(autotrackVersion)) {
                // A missing token or an older version throws, while an uninitialised core config
                // only logs and returns false.
                throw new RuntimeException(error);
            } else {
                String[] version = autotrackVersion.split("-");
                if (version.length != 2) {
                    throw new RuntimeException(error);
                } else if (StringUtil.compareVersion(version[1], "2.6.9") < 0) {
                    throw new RuntimeException("请升级Growing IO无埋点SDK至2.6.9及其以上版本");
                } else if (CoreInitialize.config() == null) {
                    Log.e(TAG, "请确保无埋点SDK已经初始化成功");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

}
