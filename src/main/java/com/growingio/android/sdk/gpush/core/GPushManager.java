/*
 * Singleton that drives push registration and answers push-test deep links. Construction
 * subscribes it to the default EventBus; registerPush stores the context and a config, initializes
 * DataHelper and starts a push register, and unRegister stops it. When a main-thread url event has
 * a scheme starting with "growing." and gtouchType=uploadPushTest, it reads four query parameters,
 * waits if needed until DataHelper holds both push channel and token, and uploads a PushTestInfo
 * through HttpClient, toasting the result. The upload and its toasts use the mContext set by
 * registerPush, so they rely on registration having run first.
 */
package com.growingio.android.sdk.gpush.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.base.event.ValidUrlEvent;
import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.config.DefaultPushConfig;
import com.growingio.android.sdk.gpush.core.config.GPushConfig;
import com.growingio.android.sdk.gpush.core.data.DataHelper;
import com.growingio.android.sdk.gpush.core.entity.PushTestInfo;
import com.growingio.android.sdk.gpush.core.net.HttpClient;
import com.growingio.android.sdk.gpush.core.register.IPushRegister;
import com.growingio.android.sdk.gpush.core.register.PushRegisterFactory;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.growingio.eventcenter.bus.EventBus;
import com.growingio.eventcenter.bus.SubscriberMethod;
import com.growingio.eventcenter.bus.ThreadMode;
import com.growingio.eventcenter.bus.meta.Subscriber;

import java.util.List;
import java.util.Map;

public final class GPushManager implements Subscriber {

	private static final String TAG = "GPushManager";

	private Context mContext;
	private GPushConfig mPushConfig;
    /**
     * Volatile so a write made on one thread is seen by calls made on another.
     */
    private volatile IPushRegister mPushRegister;
    private volatile boolean mIsRegistered = false;

	private GPushManager() {
		// Subscribing here means url events are only handled once getInstance has been called for
		// the first time.
		EventBus.getDefault().register(this);
	}

	/**
	 * Holder class: the JVM creates INSTANCE once, on the first getInstance call, without explicit
	 * locking.
	 */
	private static class SingleInstance {
		private static final GPushManager INSTANCE = new GPushManager();
	}

	public static GPushManager getInstance() {
		return SingleInstance.INSTANCE;
	}

	void registerPush(Context context, GPushConfig pushConfig) {
		// A second call while registered is ignored, so the first context and config stay in
		// effect until unRegister.
		if (mIsRegistered) {
			Logger.e(TAG, "GPush is already registered, please don't register again");
			return;
		}
        mIsRegistered = true;
		mContext = context;
		// A null config falls back to DefaultPushConfig; otherwise a clone is stored instead of
		// the caller's object.
		if (pushConfig == null) {
			mPushConfig = new DefaultPushConfig();
		} else {
			mPushConfig = pushConfig.clone();
		}
		// 初始化DataHelper
		DataHelper.init(context);

		// The first registration builds a register from the factory and starts it with the
		// application context; after unRegister the same register is restarted, but with the
		// context as passed.
		if (mPushRegister == null) {
            IPushRegister pushRegister = PushRegisterFactory.createPushRegister(context);
            pushRegister.registerPush(context.getApplicationContext());
            mPushRegister = pushRegister;
		} else {
            mPushRegister.registerPush(context);
		}
	}

	void unRegister() {
		if (!mIsRegistered) {
			Logger.e(TAG, "GPush is not registered");
			return;
		}
		// Only the flag is reset; mPushRegister is kept so a later registerPush reuses it.
		if (mPushRegister != null) {
            mPushRegister.unregisterPush();
		}
		mIsRegistered = false;
	}

	public GPushConfig getPushConfig() {
		return mPushConfig;
	}

	private void uploadPushTestInfo(String projectId, String productId, String authToken, String userId) {
        // Channel and token are read again here, so the values uploaded are the ones current at
        // upload time.
        final String pushChannel = DataHelper.getPushChannel();
        final String pushToken = DataHelper.getPushToken();
        if(TextUtils.isEmpty(pushChannel) || TextUtils.isEmpty(pushToken)){
            Logger.e(TAG, "pushChannel or pushToken is NULL");
            return;
        }
		// Stays empty if SystemUtil cannot supply package info.
		String appVersion = "";
		PackageInfo packageInfo = SystemUtil.getPackageInfo(mContext);
		if (packageInfo != null) {
			appVersion = packageInfo.versionName;
		}
		PushTestInfo pushTestInfo = new PushTestInfo.Builder()
                .setAuthToken(authToken)
                .setUserId(userId)
                .setAppVersion(appVersion)
				.setSdkVersion(GrowingPush.sdkVersion())
				.setBrand(Build.BRAND + " " + Build.MODEL)
                .setChannelName(pushChannel)
				.setRegId(pushToken)
        		.setDeviceId(CoreInitialize.deviceUUIDFactory().getDeviceId())
        		.setProductId(productId)
				.build();
		HttpClient.uploadPushTestInfo(projectId, pushTestInfo, new DataCallback<Void>() {
			@Override
			public void onSuccess(Void result, Map<String, List<String>> headers) {
				Logger.d(TAG, "Upload push test info successfully");
				// Both toasts use mContext from registerPush as their context.
				Toast.makeText(mContext, "上传推送测试设备信息成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed(int errorCode) {
				Logger.e(TAG, "Upload push test info failed, errorCode = " + errorCode);
				Toast.makeText(mContext, "上传推送测试设备信息失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

    private void onValidSchemaUrlIntent(ValidUrlEvent urlEvent) {
		// Guards in order: event and its Uri present, scheme starting with "growing.", then
		// gtouchType equal to "uploadPushTest"; anything else is logged and ignored.
		if (urlEvent == null || urlEvent.data == null ||
                urlEvent.data.getScheme() == null || !urlEvent.data.getScheme().startsWith("growing.")) {
			Logger.d(TAG, "Not found growing touch url scheme");
			return;
		}
		Uri uri = urlEvent.data;
		boolean isPushTest = "uploadPushTest".equals(uri.getQueryParameter("gtouchType"));
		if (!isPushTest) {
			Logger.d(TAG, "Not found growing push url scheme");
			return;
		}
        final String authToken = uri.getQueryParameter("authToken");
        final String userId = uri.getQueryParameter("userId");
        final String productId = uri.getQueryParameter("productId");
        final String projectId = uri.getQueryParameter("projectId");
        // All four parameters must be non-empty, or nothing is uploaded; e.g.
        // ?gtouchType=uploadPushTest&authToken=a&userId=u&productId=p&projectId=1 passes, while a
        // missing productId stops here.
        if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(projectId) || TextUtils.isEmpty(productId)) {
			Logger.e(TAG, "Not found growing touch authToken, userId, productId or projectId param");
			return;
		}

        String pushChannel = DataHelper.getPushChannel();
        String pushToken = DataHelper.getPushToken();

        // Push registration may still be pending, so an empty channel or token starts background
        // polling instead of an upload.
        if(TextUtils.isEmpty(pushChannel) || TextUtils.isEmpty(pushToken)){
            // A separate thread keeps the sleeps off the main thread, where this handler is
            // delivered.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    //注册是异步的有可能还未注册成功，这里可以过一会在上传
                    int tryTimes = 0;
                    // tryTimes++ < 100 runs the loop for tryTimes 0 through 99: at most 100
                    // checks, each after a 500 ms sleep, about 50 seconds in all; the first check
                    // with both values present uploads and stops, and if none does the thread ends
                    // with nothing uploaded or logged.
                    while (tryTimes++ < 100){
                        SystemClock.sleep(500);
                        String pushChannel = DataHelper.getPushChannel();
                        String pushToken = DataHelper.getPushToken();
                        if(TextUtils.isEmpty(pushChannel) || TextUtils.isEmpty(pushToken)){
                            continue;
                        } else {
                            uploadPushTestInfo(projectId, productId, authToken, userId);
                            break;
                        }
                    }
                }
            });
            thread.start();
        } else {
            // Both values already present: upload at once on the calling thread.
            uploadPushTestInfo(projectId, productId, authToken, userId);
        }
	}

	@Override
	public void do$Action(String methodString, Object event) {
		// The key must equal the descriptor string declared in get$SubscriberMethods character for
		// character; any other key is only logged.
		if (methodString.equals("#onValidSchemaUrlIntent(com.growingio.android.sdk.base.event.ValidUrlEvent")) {
			onValidSchemaUrlIntent((ValidUrlEvent)event);
		} else {
			Logger.e(TAG, "No such method to delegate");
		}
	}

	@Override
	public SubscriberMethod[] get$SubscriberMethods() {
		// One subscription: ValidUrlEvent delivered on ThreadMode.MAIN and dispatched back through
		// do$Action by the descriptor string.
		return new SubscriberMethod[] {
				new SubscriberMethod("onValidSchemaUrlIntent", ValidUrlEvent.class, "#onValidSchemaUrlIntent(com.growingio.android.sdk.base.event.ValidUrlEvent",
						ThreadMode.MAIN, 0, false),
		};
	}
}
