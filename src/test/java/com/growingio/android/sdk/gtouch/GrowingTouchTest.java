/*
 * Exercises the popup SDK end to end under Robolectric. It covers config loading with retries and
 * a periodic refresh, choosing popups by event, rule and time window, and queueing events while
 * one shows. It also covers failed and timed-out loads, the page's JavaScript bridge and link
 * commands, enable switches, preview links, reloads when the user changes, and the web view cache.
 * setUp resets the SDK's singletons by reflection and pools one TouchWebView whose loads succeed.
 * Every listener callback is logged to calls, and events are tracked only while the consumer
 * thread is parked, so the asserted order is fixed.
 */
package com.growingio.android.sdk.gtouch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gpush.core.GPushManager;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.event.PreviewTackEventPipeline;
import com.growingio.android.sdk.gtouch.event.TackEventPipeline;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;
import com.growingio.android.sdk.gtouch.widget.EventPopupDialog;
import com.growingio.android.sdk.gtouch.widget.webview.CacheWebViewClient;
import com.growingio.android.sdk.gtouch.widget.webview.TouchWebView;
import com.growingio.android.sdk.gtouch.widget.webview.WebViewPool;
import com.growingio.android.sdk.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GrowingTouchTest {
    /**
     * A filter with no expressions, for popups that match any event of their action.
     */
    private static final String NONE = "{\"expr\":\"\",\"exprs\":[]}";
    /**
     * The page link that closes the shown popup, played through command.
     */
    private static final String CLOSE = "growing.internal://close-web-view";
    /**
     * An endAt the tests treat as not yet reached, for popups that must be inside their window;
     * popups given endAt 1 are outside it.
     */
    private static final long FUTURE = 4102444800000L;

    /**
     * An empty activity for popups to show over and for GInApp links to open.
     */
    public static class Host extends Activity {
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The value onClicked returns; set to true, the listener takes the link and the SDK starts no
     * activity, as c6 shows.
     */
    private boolean taken;
    private final EventPopupListener listener = new EventPopupListener() {
        public void onLoadSuccess(String action, String type) {
            calls.add("show " + action);
        }

        public void onLoadFailed(String action, String type, int errorCode, String description) {
            calls.add("fail " + action);
        }

        public void onTimeout(String action, String type) {
            calls.add("timeout " + action);
        }

        public void onCancel(String action, String type) {
            calls.add("cancel " + action);
        }

        public boolean onClicked(String action, String type, String url) {
            calls.add("click " + action + " " + url);
            return taken;
        }
    };
    private Application app;
    private TouchWebView wv;
    private StubServer stub;
    private MockWebServer mock;
    private String host;
    /**
     * Relative until mockServer makes it absolute on that server; popup copies it into each
     * popup's content, so mockServer must run before config or popup.
     */
    private String page = "p.html";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK's singletons outlive a test: put them back as a fresh process has them.
        GTouchManager m = GTouchManager.getInstance();
        // The previous test's pipeline is stopped and its posted work run before a fresh pipeline
        // replaces it.
        pipeline().stop();
        shadowOf(getMainLooper()).idle();
        field(m, "mTackEventPipeline", new TackEventPipeline());
        field(m, "mIsStarted", false);
        field(m, "mIsServerError", false);
        field(m, "mIsPreviewMode", false);
        field(m, "mRetryLoadTouchEventConfigCount", 0);
        // Static fields are reached by passing the Class, which field treats as static.
        field(DataHelper.class, "sIsPreviewMode", false);
        field(TimeUtil.class, "sTimeDiff", 0L);
        field(GPushManager.getInstance(), "mIsRegistered", false);
        // The cast makes null the single varargs value; a bare null would be taken as the array
        // itself, and value.length would throw.
        field(GPushManager.getInstance(), "mPushRegister", (Object) null);

        app = RuntimeEnvironment.getApplication();
        GrowingIO.start(app, "p1", "growing.t1");
        // The popup's web view: its page loads succeed, as the engine would report them.
        wv = new TouchWebView(app);
        shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
        // pool makes wv the only web view popups can take, so tests can find its client and
        // JavaScript interface.
        pool(wv);
    }

    @After
    public void tearDown() throws Exception {
        if (stub != null) stub.stop();
        if (mock != null) mock.shutdown();
    }

    @Test
    public void startLoadsConfigWithRetriesAndPrefetchesPages() throws Exception {
        // Replies in order: two 500s, then the config with an X-Date one day ahead and bu 5, then
        // the prefetched page.
        mockServer();
        long serverTime = System.currentTimeMillis() + 86400000L;
        mock.enqueue(new MockResponse().setResponseCode(500));
        mock.enqueue(new MockResponse().setResponseCode(500));
        mock.enqueue(new MockResponse().setBody(config("{\"bu\":5,\"bcs\":0}", custom(1, "buy")))
                .addHeader("X-Date", serverTime));
        mock.enqueue(new MockResponse().setBody("<html></html>"));

        // The environment check refuses to start before the analytics core has.
        field(CoreInitialize.class, "sConfig", (Object) null);
        start(true);
        assertFalse((Boolean) field(GTouchManager.getInstance(), "mIsStarted"));

        GrowingIO.start(app, "p1", "growing.t1");
        start(true);
        String device = CoreInitialize.deviceUUIDFactory().getDeviceId();
        // The first config request carries the device ID as u and the URL scheme.
        assertEquals("/v2/p1/notifications?u=" + device + "&url_scheme=growing.t1", takeRequest());
        // A retry is posted to the main looper 10 s after the first failure and 60 s after the
        // second; retryAfter waits until it is next, then advances the clock past it.
        retryAfter(10);
        takeRequest();
        retryAfter(60);
        takeRequest();
        waitFor(() -> DataHelper.getIdMappings() != null);
        assertEquals(5, DataHelper.getIdMappings().getMappingDeviceId());
        // The X-Date time is kept as an offset, so the server clock reads about a day ahead,
        // within a second.
        assertTrue(Math.abs(serverTime - TimeUtil.getServerCurrentTime()) < 1000);
        // After the config arrives, the popup's content page is fetched.
        assertEquals("/p.html", takeRequest());
        // The next load is the 30-minute refresh.
        assertEquals(SystemClock.uptimeMillis() + 1800000L, shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void eventsShowThePopupTheirRulesPick() throws Exception {
        // Rule "a&&b": the event variable price is at least 100 and the login user variable vip
        // equals 1; setPeopleVariable below supplies vip.
        String filter = "{\"expr\":\"a&&b\",\"exprs\":[" + expr("a", "eventFilter", "price", ">=", "100") + ","
                + expr("b", "loginUserFilter", "vip", "=", "1") + "]}";
        // appOpen is a system event; buy and pay carry the filter; late has endAt 1, outside its
        // window; share has limit 0 and does not show.
        stubServer(popup(1, "appOpen", "system", NONE, FUTURE, 9), popup(2, "buy", "custom", filter, FUTURE, 9),
                popup(3, "late", "custom", NONE, 1, 9), popup(4, "share", "custom", NONE, FUTURE, 0),
                popup(5, "pay", "custom", filter, FUTURE, 9));
        start(true);
        loaded();
        GrowingIO.getInstance().setPeopleVariable(new JSONObject("{\"vip\":1}"));

        // Launching the host activity is followed by the appOpen popup.
        activity = Robolectric.buildActivity(Host.class).setup().get();
        shows("appOpen");
        assertTrue(GrowingTouch.isEventPopupShowing());
        waitFor(() -> DataHelper.queryPopupEventState(1).getShowCount() == 1);

        // Queued while the popup shows: only the last one matches its rules.
        track("buy", "{\"price\":10}");
        track("late", null);
        track("share", null);
        // Only pay's price of 150 passes the filter, against buy's 10.
        track("pay", "{\"price\":150}");
        command(CLOSE);
        shows("pay");

        // An event still waiting when its show timeout passes only reaches onTimeout.
        track("buy", "{\"price\":150}");
        // Six seconds of looper time pass while pay is still showing, longer than buy's show
        // timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        command(CLOSE);
        waitFor(() -> calls.contains("timeout buy"));
        // Each shown popup gets cancel when it is closed; buy never shows.
        assertEquals(Arrays.asList("show appOpen", "cancel appOpen", "show pay", "cancel pay", "timeout buy"), calls);
    }

    @Test
    public void afterAFailedLoadLaterEventsWaitForTheShownPopup() throws Exception {
        // The broken popup's content URL; its failure is delivered below by calling
        // onReceivedError directly.
        final String dead = "http://127.0.0.1:9/broken.html";
        // replace swaps the relative page name in broken's JSON for dead.
        stubServer(custom(1, "broken").replace(page, dead), custom(2, "share"), custom(3, "buy"));
        // broken's web view: its load reports nothing until the test plays the engine's error.
        TouchWebView bad = new TouchWebView(app);
        // bad is the only pooled view when broken loads, so it takes that load.
        List<?> pool = pool(bad);
        start(true);
        loaded();
        activity = Robolectric.buildActivity(Host.class).setup().get();

        track("broken", null);
        waitFor(() -> dead.equals(shadowOf(bad).getLastLoadedUrl()));
        // A main-frame connection error reaches the view's client, which the listener reports as
        // fail broken.
        shadowOf(bad).getWebViewClient().onReceivedError(bad, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(dead);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        }, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        // The failed view goes back to the pool instead of being dropped.
        assertTrue(pool.contains(bad));
        // Later loads of it succeed, so a popup that doesn't wait shows over the shown one.
        shadowOf(bad).performSuccessfulPageLoadClientCallbacks();
        // wv is again the only pooled view, so share's popup shows in it, where command can close
        // it.
        pool(wv);

        track("share", null);
        shows("share");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        track("buy", null);
        // buy comes while share is showing; the consumer parks with nothing new shown until share
        // closes.
        parked();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("fail broken", "show share"), calls);
        command(CLOSE);
        // buy was tracked after the six seconds passed, so it is still waiting and shows once
        // share closes.
        shows("buy");
        assertEquals(Arrays.asList("fail broken", "show share", "cancel share", "show buy"), calls);
    }

    @Test
    public void anEventTrackedAsTheConsumerParksIsHandled() throws Exception {
        stubServer(custom(1, "buy"));
        // Started with popups off; enableEventPopup below starts the consumer.
        start(false);
        loaded();
        activity = Robolectric.buildActivity(Host.class).setup().get();
        TackEventPipeline pipeline = pipeline();
        Thread consumer = (Thread) field(pipeline, "mEventConsumerThread");
        // The event comes while the started consumer is held on its way to parking.
        synchronized (field(pipeline, "mLock")) {
            GTouchManager.getInstance().enableEventPopup();
            waitFor(() -> consumer.getState() == Thread.State.BLOCKED);
            GrowingIO.getInstance().track("buy");
        }
        shows("buy");
    }

    @Test
    public void popupTracksClosesAndOpensLinks() throws Exception {
        stubServer(custom(1, "c1"), custom(2, "c2"), custom(3, "c3"), custom(4, "c4"), custom(5, "c5"), custom(6, "c6"));
        start(true);
        loaded();
        activity = Robolectric.buildActivity(Host.class).setup().get();

        track("c1", null);
        shows("c1");
        // The page's window.gio('track', 'coupon', 3, {k: 'v'}), as the injected script hands it on.
        Object js = shadowOf(wv).getJavascriptInterface("GTouchSdk");
        // setAccessible lets the call through even when the interface's class is not public.
        Method gio = js.getClass().getMethod("gio", String[].class);
        gio.setAccessible(true);
        // The cast makes the String[] a single argument instead of the varargs array.
        gio.invoke(js, (Object) new String[]{"track", "coupon", "3", "{\"k\":\"v\"}"});
        // The bridged track reaches the server as event coupon with num 3 and variable k.
        JSONObject event = new JSONArray(stub.waitForEvents(1, 5000).get(0)).getJSONObject(0);
        assertEquals("coupon", event.getString("n"));
        assertEquals(3, event.getInt("num"));
        assertEquals("v", event.getJSONObject("var").getString("k"));
        command(CLOSE);

        track("c2", null);
        shows("c2");
        parked();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("EventPopupDialog2")).getDialog()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key on the fragment tagged EventPopupDialog2, with c2's popup id, closes it and
        // logs cancel.
        waitFor(() -> !GrowingTouch.isEventPopupShowing());
        assertEquals(Arrays.asList("show c1", "cancel c1", "show c2", "cancel c2"), calls);

        // An https link opens PreviewDetailsActivity, logs click with the URL, and marks popup 3
        // as clicked.
        Intent details = openUrl("c3", "https://127.0.0.1/d");
        assertEquals(PreviewDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(calls.contains("click c3 https://127.0.0.1/d"));
        waitFor(() -> DataHelper.queryPopupEventState(3).isClicked());

        // A GInApp link naming a class opens that activity with its query parameters as string
        // extras; the notification-settings host opens the app's notification settings.
        Intent inApp = openUrl("c4", "GInApp://" + Host.class.getName() + "?k=v");
        assertEquals(Host.class.getName(), inApp.getComponent().getClassName());
        assertEquals("v", inApp.getStringExtra("k"));
        Intent settings = openUrl("c5", "GInApp://app.growingio.com/notification-settings");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // With onClicked returning true the SDK starts nothing, so openUrl returns null.
        taken = true;
        assertNull(openUrl("c6", "https://127.0.0.1/e"));

        // PreviewDetailsActivity loads the intent's URL into the web view it sets as content, and
        // without an intent it finishes at once.
        Activity preview = Robolectric.buildActivity(PreviewDetailsActivity.class, details).setup().get();
        WebView page = (WebView) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://127.0.0.1/d", shadowOf(page).getLastLoadedUrl());
        assertTrue(Robolectric.buildActivity(PreviewDetailsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void switchesTurnPopupsOffAndOn() throws Exception {
        stubServer(popup(1, "appOpen", "system", NONE, FUTURE, 9), custom(2, "buy"));
        // Popups are off at start, so the buy tracked below shows nothing.
        start(false);
        loaded();
        assertFalse(GrowingTouch.isEventPopupEnabled());
        activity = Robolectric.buildActivity(Host.class).setup().get();
        track("buy", null);
        assertFalse(GrowingTouch.isEventPopupShowing());

        // This also produces appOpen, so its popup shows.
        GrowingTouch.enableEventPopupAndGenerateAppOpenEvent();
        assertTrue(GrowingTouch.isEventPopupEnabled());
        shows("appOpen");
        assertTrue(GrowingTouch.isEventPopupShowing());
        // A buy tracked while disabled shows no popup; only the one tracked after re-enabling
        // does.
        GrowingTouch.setEventPopupEnable(false);
        assertFalse(GrowingTouch.isEventPopupEnabled());
        track("buy", null);
        command(CLOSE);
        GrowingTouch.setEventPopupEnable(true);
        track("buy", null);
        shows("buy");
        assertEquals(Arrays.asList("show appOpen", "cancel appOpen", "show buy"), calls);
        assertEquals("0.3.3", GrowingTouch.sdkVersion());
    }

    @Test
    public void previewLinkShowsThatPopupOnItsTrigger() throws Exception {
        // Out of its time window: only preview shows it.
        stubServer(custom(1, "buy"), popup(7, "promo", "custom", NONE, 1, 9));
        start(true);
        loaded();
        activity = Robolectric.buildActivity(Host.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("growing.t1://growingio/touch?gtouchType=preview&messageId=7"))).setup().get();
        // The link swaps the manager's pipeline for a PreviewTackEventPipeline; the test waits
        // until that one has started before tracking.
        waitFor(() -> pipeline() instanceof PreviewTackEventPipeline && pipeline().isStarted());
        track("promo", null);
        shows("promo");
    }

    @Test
    public void userChangeReloadsConfigWithThatUsersIdMappings() throws Exception {
        stubServer();
        start(true);
        loaded();
        // The next config served carries bu 11 and bcs 22.
        writeConfig("{\"bu\":11,\"bcs\":22}");
        GrowingIO.getInstance().setUserId("alice");
        // setUserId causes a reload, and its mappings arrive with mappingAppUserId 22.
        waitFor(() -> DataHelper.getIdMappings() != null && DataHelper.getIdMappings().getMappingAppUserId() == 22);
        // Thirty minutes of looper time run the periodic refresh, the third query.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(30));
        waitFor(() -> stub.getConfigQueries().size() == 3);
        GrowingIO.getInstance().setUserId("bob");
        waitFor(() -> stub.getConfigQueries().size() == 4);
        String u = "u=" + CoreInitialize.deviceUUIDFactory().getDeviceId() + "&";
        // The first load sends u, alice's reload adds cs=alice, the refresh sends the saved bu and
        // bcs instead of u, and bob's reload sends u with cs=bob.
        assertEquals(Arrays.asList(u + "url_scheme=growing.t1", u + "cs=alice&url_scheme=growing.t1",
                "bu=11&bcs=22&url_scheme=growing.t1", u + "cs=bob&url_scheme=growing.t1"), stub.getConfigQueries());
    }

    @Test
    public void cacheWebViewClientServesCacheableResourcesFromItsCache() throws Exception {
        mockServer();
        final String config = config("{\"bu\":0,\"bcs\":0}", custom(1, "buy"));
        // Config requests under /v2/ get the config; any other path gets "body " plus its path, so
        // each response names what was fetched.
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                return new MockResponse().setBody(path.startsWith("/v2/") ? config : "body " + path);
            }
        });
        start(true);
        final File cache = new File(app.getCacheDir(), "gtouch");
        // The prefetched page is in the cache once its entry is written.
        waitFor(() -> cache.list() != null && Arrays.stream(cache.list()).anyMatch(f -> f.endsWith(".1")));
        // Requests so far, the prefetch included; exactly one more may be made below.
        int requests = mock.getRequestCount();

        // The client the view ends up holding is read back from the shadow after
        // CacheWebViewClient is wrapped in.
        wv.setWrapWebViewClient(new CacheWebViewClient());
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // p.html comes from the prefetch cache, a.js?v=1 is fetched once and then served from
        // cache, and /api returns null so the view loads it itself; only the a.js fetch adds a
        // request.
        assertEquals("body /p.html", read(client.shouldInterceptRequest(wv, page)));
        assertEquals("body /a.js?v=1", read(client.shouldInterceptRequest(wv, host + "/a.js?v=1")));
        assertEquals("body /a.js?v=1", read(client.shouldInterceptRequest(wv, host + "/a.js?v=1")));
        assertNull(client.shouldInterceptRequest(wv, host + "/api"));
        assertEquals(requests + 1, mock.getRequestCount());
    }

    /**
     * popups sets whether popups start enabled; every callback goes to listener.
     */
    private void start(boolean popups) {
        GrowingTouch.startWithConfig(app, new GTouchConfig().setMessageHost(host).setTrackHost(host)
                .setEventPopupEnable(popups).setEventPopupListener(listener));
    }

    private void mockServer() throws Exception {
        mock = new MockWebServer();
        // Port 0 takes a free port on the loopback address, and page becomes absolute so popup
        // contents point at this server.
        mock.start(InetAddress.getByName("127.0.0.1"), 0);
        host = "http://127.0.0.1:" + mock.getPort();
        page = host + "/p.html";
    }

    private void stubServer(String... popups) throws Exception {
        // Config and p.html are written before StubServer is built over them; page stays the
        // relative "p.html".
        writeConfig("{\"bu\":0,\"bcs\":0}", popups);
        Files.write(new File(tmp.getRoot(), "p.html").toPath(), "<html></html>".getBytes());
        stub = new StubServer(new File(tmp.getRoot(), "config.json"), 0);
        host = stub.getUrl();
    }

    private void writeConfig(String idMappings, String... popups) throws Exception {
        Files.write(new File(tmp.getRoot(), "config.json").toPath(), config(idMappings, popups).getBytes());
    }

    private static String config(String idMappings, String... popups) {
        return "{\"splashs\":[],\"popupWindows\":[" + String.join(",", popups) + "],\"idMappings\":" + idMappings + "}";
    }

    private String custom(int id, String action) {
        return popup(id, action, "custom", NONE, FUTURE, 9);
    }

    /**
     * content is the current page, so the output depends on whether mockServer has run; startAt 0
     * and endAt set the window, and limit caps the shows.
     */
    private String popup(int id, String action, String type, String filters, long endAt, int limit) {
        return "{\"id\":" + id + ",\"content\":\"" + page + "\",\"updateAt\":1,\"priority\":1,\"rule\":{\"action\":\""
                + action + "\",\"type\":\"" + type + "\",\"filters\":" + filters + ",\"startAt\":0,\"endAt\":" + endAt
                + ",\"triggerCd\":0,\"limit\":" + limit + "}}";
    }

    private static String expr(String symbol, String type, String key, String op, String value) {
        return "{\"symbol\":\"" + symbol + "\",\"type\":\"" + type + "\",\"key\":\"" + key + "\",\"op\":\"" + op
                + "\",\"value\":\"" + value + "\"}";
    }

    private void loaded() throws Exception {
        waitFor(() -> pipeline().isReady());
    }

    private void track(String name, String variables) throws Exception {
        // The consumer must be parked first, so each event reaches a settled pipeline and events
        // are handled in the order tracked.
        parked();
        GrowingIO.getInstance().track(name, variables == null ? null : new JSONObject(variables));
    }

    private void shows(String action) throws Exception {
        // Both the showing flag and the listener's entry are required, since the flag alone could
        // belong to the previous popup.
        waitFor(() -> GrowingTouch.isEventPopupShowing() && calls.contains("show " + action));
    }

    /**
     * Plays the page's link to growing.internal://…, which ends the popup.
     */
    private void command(String url) throws Exception {
        parked();
        // Read before the link is played, so the wait below watches this popup and not one shown
        // afterwards.
        EventPopupDialog popup = (EventPopupDialog) field(pipeline(), "mEventPopupDialog");
        // The link goes straight to wv's client, as the page's navigation would reach it.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
        waitFor(() -> !popup.isShowing());
    }

    private Intent openUrl(String action, String url) throws Exception {
        track(action, null);
        shows(action);
        command("growing.internal://open-url?url=" + url);
        // Null when nothing was started, as when the listener took the link.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits until the pipeline's consumer is parked, as it is between events, and no wake-up is
     * pending for it.
     */
    private void parked() throws Exception {
        TackEventPipeline pipeline = pipeline();
        Thread consumer = (Thread) field(pipeline, "mEventConsumerThread");
        // A consumer never started (NEW) also counts; mRunning is read afresh on every poll.
        waitFor(() -> consumer.getState() == Thread.State.NEW
                || !(Boolean) field(pipeline, "mRunning") && consumer.getState() == Thread.State.WAITING);
    }

    /**
     * Leaves the given view as the only one in the popups' web view pool.
     */
    private static List<?> pool(TouchWebView view) throws Exception {
        // The pool's own list is returned live, so callers can check later what it holds.
        List<?> pool = (List<?>) field(WebViewPool.getInstance(), "mAvailable");
        pool.clear();
        WebViewPool.getInstance().recycleWebView(view);
        return pool;
    }

    private void retryAfter(long seconds) throws Exception {
        ShadowLooper looper = shadowOf(getMainLooper());
        // Waits until the retry is the next task at exactly now plus seconds, e.g. now + 10000 ms
        // for 10, so idleFor runs that task and no other posted earlier.
        waitFor(() -> looper.getNextScheduledTaskTime().toMillis() == SystemClock.uptimeMillis() + seconds * 1000);
        looper.idleFor(Duration.ofSeconds(seconds));
    }

    private String takeRequest() throws Exception {
        // Returns null after 5 s without a request, so a following assertEquals fails instead of
        // blocking.
        RecordedRequest request = mock.takeRequest(5, TimeUnit.SECONDS);
        return request == null ? null : request.getPath();
    }

    private static String read(WebResourceResponse response) {
        // With "\\A" as delimiter, next returns the whole stream.
        return new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    private static TackEventPipeline pipeline() throws Exception {
        return (TackEventPipeline) field(GTouchManager.getInstance(), "mTackEventPipeline");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 passes of idle, check and a 10 ms sleep, about 5 s before failing; the looper
        // is idled before every check, including the first.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out");
    }

    private static Object field(Object target, String name, Object... value) throws Exception {
        boolean isStatic = target instanceof Class;
        Field field = null;
        // Walks up from the target's class until one declares name, so inherited private fields
        // are found; a name declared nowhere ends in NullPointerException once getSuperclass
        // returns null.
        for (Class<?> c = isStatic ? (Class<?>) target : target.getClass(); field == null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        field.setAccessible(true);
        Object owner = isStatic ? null : target;
        // With a value given, the field is set first, and the value read back is returned either
        // way.
        if (value.length > 0) {
            field.set(owner, value[0]);
        }
        return field.get(owner);
    }
}
