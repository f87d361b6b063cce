/*
 * One debug method and two error methods; the second error method also takes a throwable to log
 * with the message.
 */
package com.growingio.android.sdk.common.log;

/**
 * The logger Logger hands every call to; set through Logger.setLogger.
 */
public interface ILogger {

    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
