/*
 * ErrorLogger subclass whose d method writes through Android's Log.d.
 */
package com.growingio.android.sdk.common.log;

import android.util.Log;

public class DebugLogger extends ErrorLogger {
    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
