/*
 * Keeps one SQLite row for each popup event and app user, recording how often the popup was shown,
 * when it was last shown, and whether it was clicked. Each query and write selects rows by event
 * ID together with the current app user ID, and a missing user ID becomes an empty string. Every
 * operation catches its exceptions and logs them, so callers never see a database failure.
 */
package com.growingio.android.sdk.gtouch.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.data.entity.PopupEventState;
import com.growingio.android.sdk.gtouch.utils.CertificationUtil;

class TouchDatabase extends SQLiteOpenHelper {

    private static final String TAG = "TouchDatabase";

    private static final String DATABASE_NAME = "GrowingioTouch.db";
    private static final String TABLE_NAME = "gtouch";
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_SHOW_COUNT = "show_count";
    private static final String KEY_SHOW_TIMESTAMP = "show_timestamp";
    private static final String KEY_IS_CLICK = "is_click";
    private static final String KEY_USER_ID = "user_id";

    /**
     * A row's show_count, show_timestamp and is_click default to 0, so a row first created by a
     * click starts with no shows recorded.
     */
    private static final String CREATE_GTOUCH = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            KEY_EVENT_ID + " INTEGER NOT NULL," +
            KEY_SHOW_COUNT + " INTEGER NOT NULL DEFAULT 0," +
            KEY_SHOW_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0," +
            KEY_IS_CLICK + " INTEGER NOT NULL DEFAULT 0," +
            KEY_USER_ID + " TEXT)";

    /**
     * Version 2 added the show_timestamp column. onUpgrade moves version 1 databases forward.
     */
    private static final int DATABASE_VERSION = 2;

    TouchDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_GTOUCH);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "Upgrading " + DATABASE_NAME +
                " from version " + oldVersion + " to " + newVersion);

        try {
            // Only an upgrade from version 1 changes the schema. Any failure is logged and
            // swallowed, which can leave the old schema in place.
            switch (oldVersion) {
                case 1: {
                    String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_SHOW_TIMESTAMP +
                            " INTEGER NOT NULL DEFAULT 0";
                    db.execSQL(sql);
                }
            }

            Logger.d(TAG, "Upgrade " + DATABASE_NAME + " from version " + oldVersion +
                    " to " + newVersion + " successfully!");
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    PopupEventState queryPopupEventState(int eventId) {
        PopupEventState popupEventState = null;
        try {
            String userId = getAppUserId();

            SQLiteDatabase db = getReadableDatabase();
            String selection = KEY_EVENT_ID + " = ? AND " + KEY_USER_ID + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(eventId), userId};
            Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null, null);

            // Only the first matching row is read. Each event and user pair normally has a single
            // row, because the write methods update an existing row before inserting a new one.
            if (cursor.moveToNext()) {
                int showCount = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_COUNT));
                long showTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_SHOW_TIMESTAMP));
                boolean isClicked = cursor.getInt(cursor.getColumnIndex(KEY_IS_CLICK)) > 0;

                popupEventState = new PopupEventState(eventId, showCount, showTimestamp, isClicked);
            }

            cursor.close();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        // Both a missing row and a query failure produce a zero state, so this method never
        // returns null.
        if (popupEventState == null) {
            popupEventState = new PopupEventState(eventId, 0, 0, false);
        }

        return popupEventState;
    }

    private String getAppUserId() {
        String userId = CertificationUtil.getAppUserId();
        // Null or empty IDs become "", so rows saved without a user can be matched by the equality
        // selection, which would never match a null argument.
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        return userId;
    }

    void saveClickedEvent(int eventId) {
        try {
            ContentValues cv = new ContentValues();
            String userId = getAppUserId();

            cv.put(KEY_IS_CLICK, 1);
            SQLiteDatabase db = getReadableDatabase();
            String whereClause = KEY_EVENT_ID + " = ? AND " + KEY_USER_ID + " = ?";
            String[] whereArgs = new String[]{String.valueOf(eventId), userId};
            int effectedRows = db.update(TABLE_NAME, cv, whereClause, whereArgs);

            // When no row matched, the row is inserted using the is_click value already in cv,
            // plus the event ID and user.
            if (effectedRows == 0) {
                cv.put(KEY_EVENT_ID, eventId);
                cv.put(KEY_USER_ID, getAppUserId());
                db.insert(TABLE_NAME, null, cv);
            }

        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    void addShowedEvent(int eventId) {
        try {
            // -1 marks that no row exists yet, because a stored count is never negative.
            int showCount = -1;
            String userId = getAppUserId();
            SQLiteDatabase db = getReadableDatabase();

            String select = KEY_EVENT_ID + " = ? AND " + KEY_USER_ID + " = ?";
            String[] selectArgs = new String[]{String.valueOf(eventId), userId};
            Cursor cursor = db.query(TABLE_NAME, null, select, selectArgs, null, null, null, null);

            if (cursor.moveToNext()) {
                showCount = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_COUNT));
            }

            cursor.close();

            // The first show inserts a row with count 1 and the current time.
            if (showCount < 0) {
                ContentValues cv = new ContentValues();
                cv.put(KEY_EVENT_ID, eventId);
                cv.put(KEY_SHOW_COUNT, 1);
                cv.put(KEY_SHOW_TIMESTAMP, System.currentTimeMillis());
                cv.put(KEY_USER_ID, userId);
                db.insert(TABLE_NAME, null, cv);
            } else {
                // A later show increments the stored count, for example from 2 to 3, and refreshes
                // the show timestamp.
                showCount++;
                ContentValues cv = new ContentValues();
                cv.put(KEY_SHOW_COUNT, showCount);
                cv.put(KEY_SHOW_TIMESTAMP, System.currentTimeMillis());
                db.update(TABLE_NAME, cv, select, selectArgs);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }
}
