/*
 * Immutable record of one popup's display history: its id, a show count, a show timestamp and
 * whether it was clicked. All four fields are final and are set once in the constructor.
 */
package com.growingio.android.sdk.gtouch.data.entity;

public class PopupEventState {

    private final int mId;
    private final int mShowCount;
    private final long mShowTimestamp;
    private final boolean mIsClicked;

    public PopupEventState(int id, int showCount, long showTimestamp, boolean isClicked) {
        mId = id;
        mShowCount = showCount;
        mShowTimestamp = showTimestamp;
        mIsClicked = isClicked;
    }

    public int getId() {
        return mId;
    }

    public int getShowCount() {
        return mShowCount;
    }

    public long getShowTimestamp() {
        return mShowTimestamp;
    }

    public boolean isClicked() {
        return mIsClicked;
    }
}
