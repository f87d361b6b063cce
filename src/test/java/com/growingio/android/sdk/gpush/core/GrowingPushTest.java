/*
 * Drives push registration from start to end on a device whose manufacturer is "Xiaomi", both
 * through GrowingTouch and directly through GrowingPush, and checks the push-test deep link.
 * Results are observed through AppReceiver.CALLS, the adapter's counters and the device uploads
 * the server records, with waitFor running the main looper until each asynchronous step lands.
 */
package com.growingio.android.sdk.gpush.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.growingio.android.sdk.gpush.core.config.GPushConfig;
import com.growingio.android.sdk.gpush.core.data.DataHelper;
import com.growingio.android.sdk.gpush.xiaomi.XiaomiPushRegister;
import com.growingio.android.sdk.gtouch.GTouchManager;
import com.growingio.android.sdk.gtouch.GrowingTouch;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class GrowingPushTest extends PushTestBase {

    @Test
    public void registerAndUnregisterThroughTouchAndPush() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        setMetaData("GPUSH_XIAOMI_APP_ID", " 2882 ", "GPUSH_XIAOMI_APP_KEY", "key");
        set(GTouchManager.getInstance(), "mIsStarted", false);
        String host = mServer.getUrl();
        // Push is left disabled at start, so the two explicit registrations below account for the
        // adapter's count of 2.
        GrowingTouch.startWithConfig(mApp, new GTouchConfig().setPushEnable(false)
                .setMessageHost(host).setTrackHost(host));
        GrowingTouch.registerPush();
        waitFor(() -> AppReceiver.CALLS.contains("register Xiaomi 2882/key"));
        // The adapter's constructor stores itself in sLast, so this captures the instance the SDK
        // built for the first registration.
        XiaomiPushRegister adapter = XiaomiPushRegister.sLast;

        GrowingTouch.unRegisterPush();
        waitFor(() -> AppReceiver.CALLS.contains("unregister"));
        GrowingPush.registerPush(mApp, new GPushConfig().setTrackHost(host).setMessageHost(host));
        // Three entries: the first register, the unregister and the second register.
        waitFor(() -> AppReceiver.CALLS.size() == 3);
        // sLast is unchanged, so no new XiaomiPushRegister was constructed: the re-registration
        // after unregister reuses the first adapter.
        assertSame(adapter, XiaomiPushRegister.sLast);
        assertEquals(2, adapter.mRegisters);
    }

    @Test
    public void pushTestLinkUploadsDeviceOnceTokenIsSaved() throws Exception {
        registerXiaomi(mServer.getUrl());
        String link = SCHEME + "://push?gtouchType=uploadPushTest&authToken=t&userId=u&productId=p";
        // The first link lacks projectId and the second carries it; after both, exactly one device
        // upload is expected, and the toast marks its success.
        open(link);
        open(link + "&projectId=proj");
        waitFor(() -> "上传推送测试设备信息成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, mServer.getDevices().size());
        JSONObject device = new JSONObject(mServer.getDevices().get(0));
        // The uploaded fields are joined so that one assertion checks them all; regId is the saved
        // push token, built from the trimmed app ID and the key.
        assertEquals("t u p Xiaomi 2882/key", device.get("authToken") + " " + device.get("userId")
                + " " + device.get("productId") + " " + device.get("channelName") + " " + device.get("regId"));
        assertEquals(DataHelper.getPushToken(), device.get("regId"));
    }

    private static void open(String link) {
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }
}
