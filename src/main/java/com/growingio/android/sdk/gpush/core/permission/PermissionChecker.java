/*
 * One static method opens the system notification settings page for this app, with extras for the
 * Android versions that read different keys.
 */
package com.growingio.android.sdk.gpush.core.permission;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class PermissionChecker {

    /**
     * Opens this app's notification settings; "app_package" and "app_uid" serve Android 5 to 7.
     */
    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // This is the extra read from Android 8 on.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        intent.putExtra("app_package", activity.getPackageName());
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        // startActivity throws ActivityNotFoundException if no activity on the device handles this
        // action.
        activity.startActivity(intent);
    }
}
