/*
 * Exercises the dispatchers that carry push commands and messages from a channel adapter to the
 * app. Covered are register and unregister, notification clicks for each action type, what the
 * app's receiver gets, upload retries against a failing server, and Parcel round trips. Each test
 * registers the XiaomiPushRegister adapter first, then dispatches commands or messages built by
 * click. It checks AppReceiver.CALLS, started activities, broadcasts and the events the server
 * records.
 */
package com.growingio.android.sdk.gpush.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.CustomEvent;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.PushTestBase;
import com.growingio.android.sdk.gpush.core.data.DataHelper;
import com.growingio.eventcenter.bus.EventBus;
import com.growingio.eventcenter.bus.SubscriberMethod;
import com.growingio.eventcenter.bus.ThreadMode;
import com.growingio.eventcenter.bus.meta.Subscriber;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class PushDispatcherTest extends PushTestBase {

    /**
     * Names of the CustomEvents that the subscriber in failedUploadsRetryThenFallBackToTrack
     * receives; static so the anonymous subscriber can reach it, and copy-on-write so it can be
     * read while entries are appended.
     */
    private static final List<String> TRACKED = new CopyOnWriteArrayList<>();

    @Test
    public void registerCommandUploadsVisitorAndSavesToken() throws Exception {
        // Notifications are turned off, so the visitor upload below reports
        // gio_notification_enabled as false.
        shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        registerXiaomi(mServer.getUrl());
        waitFor(() -> AppReceiver.CALLS.contains("register Xiaomi 2882/key"));
        // The token is saved apart from the receiver callback, so both are awaited before the
        // server's events are read.
        waitFor(() -> "2882/key".equals(DataHelper.getPushToken()));

        // The first recorded batch holds the visitor event, of type "vstr", whose variables carry
        // the channel, token, package name and notification flag.
        JSONObject event = new JSONArray(mServer.getEvents().get(0)).getJSONObject(0);
        JSONObject visitor = event.getJSONObject("var");
        assertEquals("vstr", event.get("t"));
        assertEquals("Xiaomi 2882/key " + mApp.getPackageName() + " false", visitor.get("gio_push_channel") + " "
                + visitor.get("gio_push_token") + " " + visitor.get("gio_push_package") + " " + visitor.get("gio_notification_enabled"));
        // The same variables are kept as the core's visitor variable.
        assertEquals(visitor.toString(), CoreInitialize.coreAppState().getVisitorVariable().toString());

        PushCommandDispatcher.dispatchUnregisterCommand(mApp, PushChannel.XIAOMI);
        waitFor(() -> AppReceiver.CALLS.contains("unregister"));
        // Concatenating token and channel checks in one assertion that both are empty once
        // unregistered.
        assertEquals("", DataHelper.getPushToken() + DataHelper.getPushChannel());
        assertFalse(DataHelper.isNotificationEnabled());
    }

    @Test
    public void clickOpensAppWithExtrasAndUploadsEvent() throws Exception {
        registerXiaomi(mServer.getUrl());
        // The launcher is declared with MAIN and LAUNCHER so that an OPEN_APP click has an
        // activity to start; the message's extra {"k":"v"} arrives as an intent extra.
        ComponentName launcher = new ComponentName(mApp, "cn.fennevik.guwenyun.MainActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        PushMessageDispatcher.dispatch(mApp, click(OriginalPushMessage.OPEN_APP, ""));
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(launcher, intent.getComponent());
        assertEquals("v", intent.getStringExtra("k"));
        // Waits for two event batches; the second holds the click, named gio_push_message_clicked,
        // with the message title and channel as variables.
        JSONObject event = new JSONArray(mServer.waitForEvents(2, 5000).get(1)).getJSONObject(0);
        JSONObject params = event.getJSONObject("var");
        assertEquals("gio_push_message_clicked Sale Xiaomi", event.get("n") + " "
                + params.get("gio_push_message_title") + " " + params.get("gio_push_channel"));
    }

    @Test
    public void clickActionsBroadcastsAndRejectedMessages() throws Exception {
        registerXiaomi(mServer.getUrl());
        ShadowApplication app = shadowOf(mApp);
        // OPEN_URI starts an activity with the target as its data, OPEN_INTERNAL_PAGE starts the
        // named class with the extras, and a named class that is not an Activity starts nothing.
        PushMessageDispatcher.dispatch(mApp, click(OriginalPushMessage.OPEN_URI, "app://page"));
        assertEquals("app://page", app.getNextStartedActivity().getDataString());
        PushMessageDispatcher.dispatch(mApp, click(OriginalPushMessage.OPEN_INTERNAL_PAGE, Activity.class.getName()));
        Intent page = app.getNextStartedActivity();
        assertEquals(Activity.class.getName() + " v", page.getComponent().getClassName() + " " + page.getStringExtra("k"));
        PushMessageDispatcher.dispatch(mApp, click(OriginalPushMessage.OPEN_INTERNAL_PAGE, String.class.getName()));
        assertNull(app.getNextStartedActivity());

        PushMessageDispatcher.dispatch(mApp, click(OriginalPushMessage.CUSTOM, ""));
        OriginalPushMessage arrived = click(OriginalPushMessage.OPEN_APP, "");
        arrived.setMessageType(OriginalPushMessage.NOTIFICATION_MESSAGE_ARRIVED);
        PushMessageDispatcher.dispatch(mApp, arrived);
        waitFor(() -> AppReceiver.CALLS.size() == 2);
        // CALLS keeps arrival order: the register entry first, then exactly one clicked callback
        // across all the dispatches above.
        assertEquals(Arrays.asList("register Xiaomi 2882/key", "clicked Sale"), AppReceiver.CALLS);
        assertEquals(3, app.getBroadcastIntents().size());
        // A URI that no installed app handles opens nothing, and its click is still posted.
        app.checkActivities(true);
        // With activity checking on, starting an unresolved intent throws, yet dispatch returns
        // normally and the sixth event is still posted.
        PushMessageDispatcher.dispatch(mApp, click(OriginalPushMessage.OPEN_URI, "nohandler://page"));
        assertEquals(6, mServer.waitForEvents(6, 5000).size());

        // fromJson returns null for an empty title and for JSON without isPassThrough; each case
        // is made by one replacement on the otherwise accepted json("").
        assertNull(OriginalPushMessage.fromJson(json("").replace("\"Sale\"", "\"\"")));
        assertNull(OriginalPushMessage.fromJson(json("").replace("\"isPassThrough\"", "\"other\"")));
    }

    @Test
    public void failedUploadsRetryThenFallBackToTrack() throws Exception {
        // Records the names of CustomEvents posted under "#track", so a click that still gets
        // tracked while uploads fail can be seen.
        EventBus.getDefault().register(new Subscriber() {
            @Override
            public void do$Action(String methodString, Object event) {
                TRACKED.add(((CustomEvent) event).getName());
            }

            @Override
            public SubscriberMethod[] get$SubscriberMethods() {
                return new SubscriberMethod[]{new SubscriberMethod("track", CustomEvent.class, "#track", ThreadMode.POSTING, 0, false)};
            }
        });
        TRACKED.clear();
        MockWebServer failing = new MockWebServer();
        // Eight 500 responses, more than the six requests the test expects.
        for (int i = 0; i < 8; i++) {
            failing.enqueue(new MockResponse().setResponseCode(500).setBody("Server Error"));
        }
        failing.start();
        registerXiaomi(failing.url("/").toString());
        // The visitor upload is sent and then retried twice, three requests, and the receiver
        // still gets its register callback.
        waitFor(() -> failing.getRequestCount() >= 3);
        waitFor(() -> AppReceiver.CALLS.size() == 1);

        PushMessageDispatcher.dispatch(mApp, click(OriginalPushMessage.OPEN_URI, ""));
        waitFor(() -> TRACKED.contains("gio_push_message_clicked"));
        // The token stays empty, unlike after the successful visitor upload in
        // registerCommandUploadsVisitorAndSavesToken.
        assertEquals("", DataHelper.getPushToken());
        // Each of the two uploads is sent once and retried twice.
        waitFor(() -> failing.getRequestCount() >= 6);
        // The pause gives any further retry time to arrive, so the exact count of 6 shows there
        // are no more than two retries per upload.
        Thread.sleep(300);
        assertEquals(6, failing.getRequestCount());
        failing.shutdown();
    }

    @Test
    public void commandAndMessageSurviveParcel() {
        GPushCommand command = new GPushCommand();
        command.setCommandType(GPushCommand.REGISTER);
        command.setResultCode(GPushCommand.ERROR_AUTHENTICATION_ERROR);
        command.setCommandArguments(Arrays.asList("token", "project"));
        command.setPushChannel(PushChannel.MEIZU);
        // Round-tripped once with a channel and once without, so a null channel must be written
        // and read back as null.
        assertEquals(command.toString(), parcel(command, GPushCommand.CREATOR).toString());
        command.setPushChannel(null);
        assertEquals(command.toString(), parcel(command, GPushCommand.CREATOR).toString());

        OriginalPushMessage message = click(OriginalPushMessage.OPEN_URI, "app://page");
        message.setPassThrough(true);
        OriginalPushMessage copy = parcel(message, OriginalPushMessage.CREATOR);
        // Message type, action type and target are compared alongside toString, and isPassThrough
        // is checked after it.
        assertEquals(message.toString() + message.getMessageType() + message.getActionType() + message.getActionTarget(),
                copy.toString() + copy.getMessageType() + copy.getActionType() + copy.getActionTarget());
        assertTrue(copy.isPassThrough());
    }

    private static <T extends Parcelable> T parcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to 0 makes the creator read from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private static String json(String target) {
        // Action type 1 appears as ":1,", the pattern that click rewrites; target is inserted
        // without escaping, so it must hold no quotes.
        return "{\"title\":\"Sale\",\"content\":\"Now\",\"isPassThrough\":false,\"actionType\":1,"
                + "\"actionTarget\":\"" + target + "\",\"extra\":{\"k\":\"v\"}}";
    }

    /**
     * A clicked notification as the Xiaomi adapter hands it on.
     */
    private static OriginalPushMessage click(int actionType, String target) {
        // replace changes every ":1,", and only the actionType value has that form as long as the
        // target lacks it; e.g. OPEN_URI's value then replaces 1.
        OriginalPushMessage message = OriginalPushMessage.fromJson(json(target).replace(":1,", ":" + actionType + ","));
        message.setMessageType(OriginalPushMessage.NOTIFICATION_MESSAGE_CLICKED);
        message.setPushChannel(PushChannel.XIAOMI);
        return message;
    }
}
