/*
 * Public static entry point: register and unregister delegate to the GPushManager singleton, and
 * sdkVersion returns the fixed version string sent in push test uploads.
 */
package com.growingio.android.sdk.gpush.core;

import android.content.Context;

import com.growingio.android.sdk.gpush.core.config.GPushConfig;

public final class GrowingPush {

	public static void registerPush(Context context, GPushConfig pushConfig) {
		GPushManager.getInstance().registerPush(context, pushConfig);
	}

	public static void unRegisterPush() {
		GPushManager.getInstance().unRegister();
	}

	public static String sdkVersion() {
		return "0.3.3";
	}
}
