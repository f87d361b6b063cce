/*
 * Runs three host roles in a single test and prints what each one yields; nothing is asserted.
 * First, React Native modules are built and LayoutPackage's first module has its size methods
 * called through reflection. Second, the touch SDK is started against a StubServer, and the main
 * looper is idled by hand until the config and then a popup appear. Third, IM users, a group and
 * messages are seeded through TIMService and read back through Conversation. All three steps share
 * the one Robolectric application.
 */
package cn.fennevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gtouch.GrowingTouch;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;
import com.growingio.android.sdk.gtouch.widget.webview.TouchWebView;
import com.growingio.android.sdk.gtouch.widget.webview.WebViewPool;
import com.growingio.android.sdk.server.StubServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMService;
import com.tencent.imsdk.TIMTextElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.fennevik.ValuePromise;
import cn.fennevik.im.Conversation;
import cn.fennevik.module.DevicePackage;
import cn.fennevik.module.LayoutPackage;

/**
 * Starts the app's Java side under Robolectric (the Android host) and does the hosts' part:
 * React Native making the modules, the app starting the touch SDK, and the app's IM module.
 * Run with: mvn -B -ntp test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** The app's foreground screen. */
    public static class MainActivity extends Activity {
    }

    /**
     * The steps run in this order on the test thread. touch() pumps the main looper itself, so
     * callbacks the SDK posts there run only while it waits.
     */
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        reactNative(app);
        touch(app);
        im();
    }

    private void reactNative(Application app) throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(app);
        // LayoutPackage's modules are added first, so index 0 below is always LayoutPackage's
        // first module; DevicePackage's modules are appended after it and only printed.
        List<NativeModule> modules = new ArrayList<>(new LayoutPackage().createNativeModules(context));
        modules.addAll(new DevicePackage().createNativeModules(context));
        for (NativeModule module : modules) {
            System.out.println("[React Native] module " + module.getName());
        }
        // Each name must be a public method taking exactly one Promise, or getMethod throws
        // NoSuchMethodException and the test ends there.
        for (String name : new String[]{"getHeight", "getContentHeight", "getWidth",
                "getUsableHeight", "getHeightWithoutStatusbar"}) {
            // A fresh promise per call keeps one method's value from being printed for the next.
            // If a method rejects instead of resolving, value stays null and "null dp" is printed.
            ValuePromise promise = new ValuePromise();
            Method method = modules.get(0).getClass().getMethod(name, Promise.class);
            method.invoke(modules.get(0), promise);
            System.out.println("[React Native] LayoutModule." + name + " -> " + promise.value + " dp");
        }
    }

    private void touch(Application app) throws Exception {
        // Stopped in the finally below, so the server is released even when a wait or a print
        // throws.
        StubServer server = new StubServer(new File("stubs/server/touch-config.json"), 0);
        // Collects listener calls in the order they fire. It is final because the anonymous
        // listener captures it.
        final List<String> pipeline = new ArrayList<>();
        try {
            // The core is started first, then the touch SDK gets the server's URL as both message
            // and track host, so every request it makes goes to this server.
            GrowingIO.start(app, "example", "growing.example");
            GrowingTouch.startWithConfig(app, new GTouchConfig()
                    .setEventPopupEnable(true)
                    .setMessageHost(server.getUrl())
                    .setTrackHost(server.getUrl())
                    .setEventPopupListener(new EventPopupListener() {
                        public void onLoadSuccess(String action, String type) {
                            pipeline.add("popup shown for " + type + " event " + action);
                        }

                        public void onLoadFailed(String action, String type, int errorCode, String description) {
                            pipeline.add("popup failed for " + action + ": " + errorCode + " " + description);
                        }

                        public void onTimeout(String action, String type) {
                            pipeline.add("popup timed out for " + action);
                        }

                        public void onCancel(String action, String type) {
                            pipeline.add("popup closed for " + action);
                        }

                        // Returning false tells the SDK the app did not handle the link, so the
                        // SDK opens it itself.
                        public boolean onClicked(String action, String type, String url) {
                            pipeline.add("popup clicked for " + action + ": " + url);
                            return false;
                        }
                    }));
            // Waits up to 10 s for the config, which counts as loaded once
            // DataHelper.getIdMappings() turns non-null. Idling runs work posted to the main
            // looper, which is where HttpRequest delivers its results.
            long end = System.currentTimeMillis() + 10000;
            while (DataHelper.getIdMappings() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // The pause gives the HTTP call on OkHttp's own thread time to progress between
                // idles.
                Thread.sleep(20);
            }
            System.out.println("[touch] config loaded, device id mapping: "
                    + DataHelper.getIdMappings().getMappingDeviceId());

            // Takes MainActivity through create, start and resume, so a foreground activity exists
            // before the event is tracked.
            Robolectric.buildActivity(MainActivity.class).setup();
            // The WebView engine's part: the popup page's load reports success.
            TouchWebView webView = new TouchWebView(app);
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
            WebViewPool.getInstance().recycleWebView(webView);

            // After tracking, the loop waits up to 5 s for GrowingTouch to report a popup showing,
            // idling the looper as before.
            GrowingIO.getInstance().track("purchase");
            end = System.currentTimeMillis() + 5000;
            while (!GrowingTouch.isEventPopupShowing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // One more idle runs anything still queued alongside the popup, such as listener
            // calls, before the pipeline is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[touch] server received config requests: " + server.getConfigQueries());
            System.out.println("[touch] popup showing: " + GrowingTouch.isEventPopupShowing()
                    + ", shown count of popup 1: " + DataHelper.queryPopupEventState(1).getShowCount());
            System.out.println("[touch] pipeline: " + pipeline);
        } finally {
            server.stop();
        }
    }

    /**
     * Seeds a C2C conversation with alice and a group conversation in poets, then prints what
     * Conversation reports for them.
     */
    private void im() {
        TIMService.addUser("alice", "Alice", "");
        TIMService.addUser("bob", "Bob", "");
        TIMService.addGroup("poets", "Poets", "");
        TIMService.receive(TIMConversationType.C2C, "alice", "alice", text("Hello from Alice"));
        // bob joins before the group message is received. Joining produces its own group-tips
        // message, and the text received next replaces it as the last message in poets.
        TIMService.joinGroup("poets", "bob");
        TIMService.receive(TIMConversationType.Group, "poets", "bob", text("A new poem is up"));

        System.out.println("[IM] Conversation.getList() -> " + new com.google.gson.Gson().toJson(Conversation.getList()));
        System.out.println("[IM] Conversation.getLastMsg(alice) -> "
                + Conversation.getLastMsg(JavaOnlyMap.of("type", 1, "conversationId", "alice")));
        System.out.println("[IM] Conversation.getLastMsg(poets) -> "
                + Conversation.getLastMsg(JavaOnlyMap.of("type", 2, "conversationId", "poets")));
    }

    private static TIMTextElem text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return elem;
    }
}
