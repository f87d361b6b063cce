/*
 * Passes tag, message and throwable unchanged to Log.e with no level filtering, so every error
 * call reaches Logcat.
 */
package com.growingio.android.sdk.common.log;

import android.util.Log;

/**
 * The default logger: errors go to Logcat, d() says nothing.
 */
public class ErrorLogger implements ILogger {

    @Override
    public void d(String tag, String msg) {
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
