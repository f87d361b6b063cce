/*
 * Shared setup for the push tests. Each test starts with the push SDK's static state reset, a
 * StubServer serving a config file with no popups, the analytics core started under project "proj"
 * and SCHEME, and AppReceiver registered for the push action. Subclasses then register through
 * registerXiaomi, step the main looper with waitFor, and reach private SDK fields with get and
 * set. resetPush runs both before and after each test, so state left by any earlier test class is
 * cleared too.
 */
package com.growingio.android.sdk.gpush.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gpush.core.config.GPushConfig;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.register.PushRegisterFactory;
import com.growingio.android.sdk.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The app's side of push: the analytics core started, its receiver registered, the hosts
 * on a stand-in server at 127.0.0.1, and the SDK's singletons reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {

    /**
     * The URL scheme passed to GrowingIO.start; the deep links in the tests use it as their
     * scheme.
     */
    protected static final String SCHEME = "growing.push";

    /**
     * The app's receiver, as its manifest declares it for GPushMessageReceiver.ACTION_PUSH_MESSAGE.
     */
    public static class AppReceiver extends GPushMessageReceiver {
        /**
         * Copy-on-write, so the test thread can read the list while callbacks append to it; each
         * entry is one callback, in arrival order.
         */
        public static final List<String> CALLS = new CopyOnWriteArrayList<>();

        @Override
        public void onRegister(Context context, PushChannel pushChannel, String token) {
            // XiaomiPushRegister's token is "appId/appKey", so a successful registration shows up
            // as "register Xiaomi 2882/key".
            CALLS.add("register " + pushChannel + " " + token);
        }

        @Override
        public void onUnregister(Context context) {
            CALLS.add("unregister");
        }

        @Override
        public void onNotificationMessageClicked(Context context, OriginalPushMessage message) {
            CALLS.add("clicked " + message.getTitle());
        }
    }

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    protected Application mApp;
    protected StubServer mServer;

    @Before
    public void setUpApp() throws Exception {
        // JUnit makes a fresh instance per test, so mServer is always null at this point; hence
        // the null check in resetPush.
        resetPush();
        mApp = RuntimeEnvironment.getApplication();
        File config = mTemp.newFile("config.json");
        // StubServer is built over a config file; this one lists no splashes and no popup windows.
        Files.write(config.toPath(), "{\"splashs\":[],\"popupWindows\":[]}".getBytes("UTF-8"));
        mServer = new StubServer(config, 0);
        GrowingIO.start(mApp, "proj", SCHEME);
        // Cleared after the core start and before the receiver is registered, so CALLS holds only
        // what this test triggers.
        AppReceiver.CALLS.clear();
        IntentFilter filter = new IntentFilter(GPushMessageReceiver.ACTION_PUSH_MESSAGE);
        // Registered at runtime as well as declared through setMetaData; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from within the app.
        mApp.registerReceiver(new AppReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The push SDK's singletons outlive a test: put them back as a fresh process has them.
     */
    @After
    public void resetPush() throws Exception {
        set(GPushManager.getInstance(), "mIsRegistered", false);
        set(GPushManager.getInstance(), "mPushRegister", null);
        ((Map<?, ?>) get(PushRegisterFactory.class, null, "AUTHENTICATION_PARAMS")).clear();
        // Null when this runs as the first step of setUpApp.
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * Registers push on a Xiaomi phone whose app configures the Xiaomi channel.
     */
    protected void registerXiaomi(String host) throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        // The app ID is padded with spaces; the token "2882/key" seen in the tests shows the SDK
        // trims it before the adapter uses it.
        setMetaData("GPUSH_XIAOMI_APP_ID", " 2882 ", "GPUSH_XIAOMI_APP_KEY", "key");
        GrowingPush.registerPush(mApp, new GPushConfig().setTrackHost(host).setMessageHost(host));
    }

    /**
     * Sets the app's meta-data; the app's package, reinstalled with it, declares the receiver.
     */
    protected void setMetaData(String... pairs) throws Exception {
        PackageManager pm = mApp.getPackageManager();
        PackageInfo info = pm.getPackageInfo(mApp.getPackageName(), PackageManager.GET_META_DATA);
        // A fresh Bundle replaces any earlier meta-data, so each call gives the full set of keys
        // rather than adding to the previous call's.
        info.applicationInfo.metaData = new Bundle();
        // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            info.applicationInfo.metaData.putString(pairs[i], pairs[i + 1]);
        }
        shadowOf(pm).installPackage(info);
        // Added after the install, so the receiver belongs to the reinstalled package;
        // addReceiverIfNotPresent avoids a duplicate when this runs twice in one test.
        ComponentName receiver = new ComponentName(mApp, AppReceiver.class);
        shadowOf(pm).addReceiverIfNotPresent(receiver);
        shadowOf(pm).addIntentFilterForReceiver(receiver, new IntentFilter(GPushMessageReceiver.ACTION_PUSH_MESSAGE));
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass runs the main looper's due tasks, then sleeps 20 ms to give background threads
        // time; the deadline is wall-clock time, so a condition that never holds fails after about
        // 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Asserting rather than returning means a timeout fails the test with the condition still
        // false.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Pass target null to read a static field; the field must be declared on type itself, since
     * inherited fields are not searched.
     */
    protected static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void set(Object target, String name, Object value) throws Exception {
        // Looks only at the runtime class, so a field declared in a superclass throws
        // NoSuchFieldException; a null value on a primitive field throws IllegalArgumentException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
