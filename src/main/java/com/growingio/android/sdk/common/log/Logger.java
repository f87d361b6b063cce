/*
 * Static logging front that prefixes every tag with "GTouch." and forwards to a swappable ILogger,
 * an ErrorLogger by default.
 */
package com.growingio.android.sdk.common.log;

public class Logger {

	private static final String TAG_PREFIX = "GTouch.";

	private static ILogger sLogger = new ErrorLogger();

	public static void setLogger(ILogger logger){
		sLogger = logger;
	}

	public static ILogger getLogger(){
		return sLogger;
	}

	public static void d(String tag, String msg) {
		sLogger.d(TAG_PREFIX + tag, msg);
	}

	public static void e(String tag, String msg) {
		sLogger.e(TAG_PREFIX + tag, msg);
	}

	/**
	 * A null throwable drops the whole call, message included.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if(tr != null) {
			sLogger.e(TAG_PREFIX + tag, msg, tr);
		}
	}
	public static void e(String tag, Throwable tr) {
		if(tr != null) {
			sLogger.e(TAG_PREFIX + tag, tr.getMessage(), tr);
		}
	}
}
