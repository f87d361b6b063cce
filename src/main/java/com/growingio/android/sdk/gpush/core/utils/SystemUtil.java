/*
 * Static Android helpers for the push code: main-process check, ROM detection, manifest meta-data,
 * targeted broadcasts, notification permission and package info. Several of them reach hidden
 * platform APIs through reflection and fall back to a default value when that fails.
 */
package com.growingio.android.sdk.gpush.core.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.RomCompany;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class SystemUtil {

    private static final String TAG = "SystemUtil";

    /**
     * True only when an entry has this pid and a process name equal to the package name, so
     * processes named like package:suffix return false; a null process list also gives false.
     */
    public static boolean isMainProcess(@NonNull Context context) {
        boolean isMainProcess = false;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    isMainProcess = true;
                    break;
                }
            }
        } else {
            Logger.e(TAG, "isMainProcess: RunningAppProcessInfo list is NULL");
        }

        return isMainProcess;
    }

    /**
     * Checks run in the order Xiaomi, Huawei, Meizu, so a device matching several checks reports
     * the first one.
     */
    @NonNull
    public static RomCompany getRomCompany() {
        final RomCompany company;
        if (isXiaomi()) {
            company = RomCompany.XIAOMI;
        } else if (isHuawei()) {
            company = RomCompany.HUAWEI;
        } else if (isMeizu()) {
            company = RomCompany.MEIZU;
        } else {
            company = RomCompany.OTHER;
        }
        return company;
    }

    public static boolean isXiaomi() {
        // Case-sensitive match against either the model or the manufacturer.
        return "Xiaomi".equals(Build.MODEL) || "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        String keyVersion = "ro.build.version.emui";
        // Any non-empty EMUI version property counts as Huawei; a failed lookup returns "" and
        // gives false.
        String line = getSystemProperty(keyVersion, "");
        if (!TextUtils.isEmpty(line)) {
            return true;
        }

        return false;
    }

    public static boolean isMeizu() {
        String meizuFlag = "ro.meizu.product.model";
        // The Meizu property is tried first; without it, the brand is compared ignoring case.
        String line = getSystemProperty(meizuFlag, "");
        if (!TextUtils.isEmpty(line)) {
            return true;
        }

        return ("meizu".equalsIgnoreCase(Build.BRAND) || "22c4185e".equalsIgnoreCase(Build.BRAND));
    }

    /**
     * SystemProperties is hidden, so it is reached by reflection; get is static, so the receiver
     * passed to invoke is ignored, and any exception leaves defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            // fall back to the default value
        }
        return value;
    }

    /**
     * Returns null for an empty name, missing meta-data, or a value that is not a String, since
     * Bundle.getString gives null on a type mismatch; a String value is trimmed.
     */
    public static @Nullable
    String getMetaData(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String s = null;
        Bundle bundle = getAllMetaData(context);
        if (bundle != null) {
            s = bundle.getString(name);
            s = s == null ? null : s.trim();
        }

        return s;
    }

    /**
     * Returns null if the package lookup throws; metaData itself can be null when the manifest
     * declares none.
     */
    public static @Nullable
    Bundle getAllMetaData(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                return info.metaData;
            }
        } catch (Throwable throwable) {
            Logger.e(TAG, throwable);
        }

        return null;
    }

    /**
     * Sends an explicit broadcast to the first receiver in packageName that handles the intent's
     * action; it does nothing if any input or the action is missing, or if no receiver matches.
     */
    public static void sendBroadcast(Context context, Intent intent, String packageName) {
        if (context == null || intent == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        String className = findReceiver(context, action, packageName);
        if (!TextUtils.isEmpty(className)) {
            intent.setPackage(packageName);
            intent.setClassName(packageName, className);
            context.sendBroadcast(intent);
        }

    }

    /**
     * Takes the first class in PackageManager's result order, or null when the list is empty.
     */
    private static String findReceiver(Context context, String action, String packageName) {
        String className = null;
        List<String> classes = queryBroadcastReceiverClasses(context, action, packageName);
        if (!classes.isEmpty()) {
            className = classes.get(0);
        }
        return className;
    }

    /**
     * Never returns null: on bad input or no match the list is empty, otherwise it holds each
     * receiver's class name.
     */
    @NonNull
    public static List<String> queryBroadcastReceiverClasses(Context context, String action, String packageName) {
        List<String> classes = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
            return classes;
        }

        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        List<ResolveInfo> infos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (infos != null && infos.size() > 0) {
            for (ResolveInfo info : infos) {
                classes.add(info.activityInfo.name);
            }
        }

        return classes;
    }

    /**
     * On API 24+ asks NotificationManager directly; on 19–23 it reflects on
     * AppOpsManager.checkOpNoThrow with OP_POST_NOTIFICATION. Below 19, or when reflection fails,
     * it returns true.
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean enabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            enabled = notificationManager.areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                enabled = ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException
                    | RuntimeException | ClassNotFoundException e) {
                Logger.e(TAG, "isNotificationEnabled: ERROR!", e);
            }
        }
        return enabled;
    }


    /**
     * Returns null when the package is not found, after logging the error.
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Error getting package info.", e);
        }
        return packageInfo;
    }
}
