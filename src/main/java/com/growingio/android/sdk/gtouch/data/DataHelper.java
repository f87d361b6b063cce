/*
 * Gives one static entry point for popup display state and ID mappings. In preview mode, a single
 * in-memory PopupEventState takes the place of the SQLite table. Otherwise, writes go to
 * TouchDatabase on one background thread, while queries run on the caller's thread. Shared
 * preferences hold the last seen app user ID and the cached ID mappings with their expiry. init
 * must be called before any other method, because every path reads the static database or
 * preferences.
 */
package com.growingio.android.sdk.gtouch.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.growingio.android.sdk.gtouch.data.entity.IdMappings;
import com.growingio.android.sdk.gtouch.data.entity.PopupEventState;
import com.growingio.android.sdk.gtouch.utils.CertificationUtil;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DataHelper {

    /**
     * Fifty days in milliseconds, which is 4,320,000,000. The final long factor makes the
     * multiplication produce a long, since this value is larger than an int can hold.
     */
    private static final long MAPPINGS_EXPIRY = 50 * 24 * 60 * 60 * 1000L;
    private static final String ID_MAPPINGS_EXPIRY = "id_mappings_expiry";
    private static final String SP_NAME = "growing_touch_data";
    private static final String MAPPING_APP_USER_ID = "mapping_app_user_id";
    private static final String MAPPING_DEVICE_ID = "mapping_device_id";
    private static final String OLD_APP_USER_ID = "old_app_user_id";

    /**
     * A single worker thread runs database writes one at a time, in the order they were submitted.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

    private static TouchDatabase sTouchDatabase;
    private static SharedPreferences sSharedPreferences;

    private static boolean sIsPreviewMode = false;
    private static PopupEventState sPreviewPopupEventState;

    public static void init(Context context) {
        sSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sTouchDatabase = new TouchDatabase(context);
    }

    /**
     * No shown method turns preview mode back off, so once it is set every later call uses the
     * in-memory state.
     */
    public static void setPreviewMode() {
        sIsPreviewMode = true;
    }

    public static void clearPreviewCache() {
        sPreviewPopupEventState = null;
    }

    private static String getOldAppUserId() {
        return sSharedPreferences.getString(OLD_APP_USER_ID, null);
    }

    private static void saveCurrentAppUserId(String userId) {
        sSharedPreferences.edit().putString(OLD_APP_USER_ID, userId).apply();
    }

    private static long getMappingDeviceId() {
        return sSharedPreferences.getLong(MAPPING_DEVICE_ID, 0);
    }

    private static long getMappingAppUserId() {
        return sSharedPreferences.getLong(MAPPING_APP_USER_ID, 0);
    }

    public static void saveClickedEvent(final int id) {
        if (sIsPreviewMode) {
            int previousShowCount = 0;
            // The show count carries over only when the clicked ID matches the cached one;
            // otherwise the click starts a fresh state with count 0.
            if (sPreviewPopupEventState != null && id == sPreviewPopupEventState.getId()) {
                previousShowCount = sPreviewPopupEventState.getShowCount();
            }
            sPreviewPopupEventState = new PopupEventState(id, previousShowCount, System.currentTimeMillis(), true);
        } else {
            SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    sTouchDatabase.saveClickedEvent(id);
                }
            });
        }
    }

    public static void addShowedEvent(final int id) {
        if (sIsPreviewMode) {
            int newShowCount = 1;
            if (sPreviewPopupEventState != null && id == sPreviewPopupEventState.getId()) {
                // Repeated shows of the same ID count up, for example 1, 2, 3. A different ID
                // replaces the cache and restarts the count at 1.
                newShowCount = sPreviewPopupEventState.getShowCount() + 1;
            }
            sPreviewPopupEventState = new PopupEventState(id, newShowCount, System.currentTimeMillis(), false);
        } else {
            SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    sTouchDatabase.addShowedEvent(id);
                }
            });
        }
    }

    public static PopupEventState queryPopupEventState(int id) {
        PopupEventState popupEventState;
        if (sIsPreviewMode) {
            if (sPreviewPopupEventState != null && id == sPreviewPopupEventState.getId()) {
                popupEventState = sPreviewPopupEventState;
            } else {
                // An unknown ID replaces the cached state with a zero state, so only one preview
                // event is ever tracked.
                sPreviewPopupEventState = new PopupEventState(id, 0, 0, false);
                popupEventState = sPreviewPopupEventState;
            }
        } else {
            popupEventState = sTouchDatabase.queryPopupEventState(id);
        }
        return popupEventState;
    }

    public static boolean isNewUser() {
        String appUserId = CertificationUtil.getAppUserId();
        String oldAppUserId = getOldAppUserId();
        // A user counts as new when the ID was cleared after a non-empty one was stored, or when a
        // non-empty ID differs from the stored one. An empty ID with an empty or missing stored ID
        // is not new.
        return TextUtils.isEmpty(appUserId) && !TextUtils.isEmpty(oldAppUserId) ||
                !TextUtils.isEmpty(appUserId) && !appUserId.equals(oldAppUserId);
    }

    public static void saveIdMappings(IdMappings idMappings) {
        // Preferences are written only when one of the two IDs changes. The expiry is then set 50
        // days past the server time.
        if (idMappings.getMappingAppUserId() != getMappingAppUserId()
                || idMappings.getMappingDeviceId() != getMappingDeviceId()) {
            SharedPreferences.Editor editor = sSharedPreferences.edit();
            editor.putLong(MAPPING_APP_USER_ID, idMappings.getMappingAppUserId());
            editor.putLong(MAPPING_DEVICE_ID, idMappings.getMappingDeviceId());
            editor.putLong(ID_MAPPINGS_EXPIRY, TimeUtil.getServerCurrentTime() + MAPPINGS_EXPIRY);
            editor.apply();
        }
    }

    public static IdMappings getIdMappings() {
        IdMappings idMappings = null;
        if (DataHelper.isNewUser()) {
            String appUserId = CertificationUtil.getAppUserId();
            if (TextUtils.isEmpty(appUserId)) {
                // Storing "" when there is no current user makes the next isNewUser call return
                // false, so the cached mappings can be checked from then on.
                saveCurrentAppUserId("");
            } else {
                saveCurrentAppUserId(appUserId);
            }
        } else {
            long mappingExpiry = sSharedPreferences.getLong(ID_MAPPINGS_EXPIRY, 0);
            // A missing expiry reads as 0, so the mappings are treated as expired and null is
            // returned.
            if (mappingExpiry >= TimeUtil.getServerCurrentTime()) {
                long mappingAppUserId = 0;
                // The app-user mapping is reported as 0 whenever no app user ID is currently set.
                if (!TextUtils.isEmpty(CertificationUtil.getAppUserId())) {
                    mappingAppUserId = getMappingAppUserId();
                }
                long mappingDeviceId = getMappingDeviceId();
                idMappings = new IdMappings();
                idMappings.setMappingAppUserId(mappingAppUserId);
                idMappings.setMappingDeviceId(mappingDeviceId);
            }
        }
        return idMappings;
    }
}
