/*
 * Runs the touch popup feature. startWithConfig copies in the caller's config and sets up logging,
 * exception monitoring, the web view cache folder and data storage. It then fetches the touch
 * event config, or waits for connectivity before doing so. A successful fetch feeds the track
 * event pipeline, saves id mappings, pre-caches popup content URLs and schedules a refresh 30
 * minutes later on a main-looper handler. A failed fetch is retried after 10 s and again after 60
 * s, and a third failure marks the server as failed. App-open, custom and user-change signals
 * become track events, and a preview deep link swaps in a preview pipeline and halts normal
 * loading.
 */
package com.growingio.android.sdk.gtouch;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.growingio.android.sdk.base.event.ValidUrlEvent;
import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.CustomEvent;
import com.growingio.android.sdk.collection.OnConfigChangeListener;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.http.HttpRequestTask;
import com.growingio.android.sdk.common.http.NetworkReachability;
import com.growingio.android.sdk.common.log.DebugLogger;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.GrowingPush;
import com.growingio.android.sdk.gpush.core.config.GPushConfig;
import com.growingio.android.sdk.gtouch.config.DefaultTouchConfig;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.IdMappings;
import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.event.PreviewTackEventPipeline;
import com.growingio.android.sdk.gtouch.event.TackEventPipeline;
import com.growingio.android.sdk.gtouch.event.TrackEvent;
import com.growingio.android.sdk.gtouch.http.HttpClient;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;
import com.growingio.android.sdk.gtouch.widget.webview.CacheWebViewClient;
import com.growingio.android.sdk.models.VPAEvent;
import com.growingio.android.sdk.monitor.Monitor;
import com.growingio.android.sdk.monitor.event.Sdk;
import com.growingio.android.sdk.monitor.event.User;
import com.growingio.eventcenter.bus.EventBus;
import com.growingio.eventcenter.bus.SubscriberMethod;
import com.growingio.eventcenter.bus.ThreadMode;
import com.growingio.eventcenter.bus.meta.Subscriber;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Singleton whose fields change from lifecycle callbacks, event bus handlers delivered in MAIN
 * thread mode, main-looper handler messages and HTTP callbacks. Of its instance fields, only
 * mTouchConfig is declared volatile.
 */
public class GTouchManager implements Subscriber {

    private static final String TAG = "GTouchManager";

    private static final String MONITOR_DSN = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";

    private static final String GTOUCH_CACHE = "gtouch";

    /**
     * 1,800,000 ms = 30 minutes between a successful load and the next refresh.
     */
    private static final long UPDATE_CYCLE_TIME = 1800000L;

    /**
     * Message codes for UiWorkHandler. Code 1 is a retry that keeps the retry count, and code 2 is
     * the periodic refresh that first resets it to 0.
     */
    private static final int LOAD_TOUCH_EVENT_CONFIG = 1;
    private static final int UPDATE_TOUCH_EVENT_CONFIG = 2;

    private boolean mIsStarted = false;

    /**
     * Set once the retry count has reached 2 and another load fails. While true, track() drops
     * every event. Only a later successful load clears it.
     */
    private boolean mIsServerError = false;

    /**
     * Set from outside through setInitError. While true, track() drops every event.
     */
    private boolean mIsInitError = false;

    /**
     * Set by startPreviewMode and never cleared in this class. After that, loadTouchEventConfig
     * does nothing for the life of the singleton.
     */
    private boolean mIsPreviewMode = false;

    private Context mContext;

    /**
     * Starts as a DefaultTouchConfig, so the GrowingTouch toggles and queries work on a non-null
     * config even before startWithConfig runs, or if it is never called.
     */
    private volatile GTouchConfig mTouchConfig = new DefaultTouchConfig();

    private Handler mUiHandler;

    /**
     * Counts consecutive failed loads. At 0 a retry is scheduled in 10 s, at 1 in 60 s, and at 2
     * or more the server is marked as failed. A successful load does not reset it; only the
     * refresh message handled 30 minutes later does.
     */
    private int mRetryLoadTouchEventConfigCount = 0;

    /**
     * Kept so that a new load, or the start of preview mode, can cancel the request that is still
     * in flight.
     */
    private HttpRequestTask mRequestTouchEventConfigTask = null;

    /**
     * Not final: startPreviewMode replaces it with a PreviewTackEventPipeline.
     */
    private TackEventPipeline mTackEventPipeline;

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialisation makes that creation happen once.
     */
    private static class SingleInstance {
        private static final GTouchManager INSTANCE = new GTouchManager();
    }

    public static GTouchManager getInstance() {
        return SingleInstance.INSTANCE;
    }

    /**
     * Registering here makes the event bus handlers live from the first getInstance call, possibly
     * before startWithConfig has set mContext.
     */
    private GTouchManager() {
        EventBus.getDefault().register(this);
        mTackEventPipeline = new TackEventPipeline();
    }

    /**
     * A second call is logged and ignored. A null context still sets mIsStarted but sets nothing
     * up, so a later call with a valid context is ignored as well.
     */
    void startWithConfig(Context context, GTouchConfig config) {
        if (mIsStarted) {
            Logger.e(TAG, "GrowingTouch is already running, please don't start again");
        } else {
            Logger.e(TAG, "Thank you very much for using GrowingIO Touch. SDK version " +
                    GTouchSdk.getVersionName());

            mIsStarted = true;
            if (context != null) {
                mContext = context.getApplicationContext();
                // Registered before the first config load so that the first started activity
                // produces an app-open event.
                listenActivityLifecycle(mContext);

                if (config != null) {
                    mTouchConfig = config.clone();
                }

                if (mTouchConfig.isDebugEnable()) {
                    Logger.setLogger(new DebugLogger());
                }

                if (mTouchConfig.isUploadExceptionEnable()) {
                    initMonitor(mContext);
                }
                CacheWebViewClient.setCache(createDefaultCacheDir(context));

                // Must be initialised before any load, because the load callbacks save id mappings
                // and the user-change listener asks DataHelper whether the user is new.
                DataHelper.init(mContext);

                // init thread
                HandlerThread handlerThread = new HandlerThread(TAG);
                handlerThread.start();
                // Must exist before loadTouchEventConfig, because its callbacks post retry and
                // refresh messages to this handler. It uses the main looper.
                mUiHandler = new UiWorkHandler();

                // When offline, NetworkChangeReceiver starts the first load once a connectivity
                // broadcast arrives.
                if (NetworkReachability.isNetworkConnected(mContext)) {
                    loadTouchEventConfig();
                } else {
                    listenNetworkState();
                }
                listenUserIdChanged();

                if (mTouchConfig.isPushEnable()) {
                    registerPush(mContext);
                }
            }
        }
    }

    /**
     * Returns the "gtouch" folder under the app cache directory, creating it when missing. A
     * failed mkdirs is ignored and the File is returned anyway.
     */
    private static File createDefaultCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), GTOUCH_CACHE);
        if (!cache.exists()) {
            // noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Acts only while push is off. It flips the flag first, so repeated calls do not register
     * again. It registers with mContext, which is set by startWithConfig.
     */
    void registerPush() {
        if (!mTouchConfig.isPushEnable()) {
            mTouchConfig.setPushEnable(true);
            registerPush(mContext);
        }
    }

    void unRegisterPush() {
        if (mTouchConfig.isPushEnable()) {
            mTouchConfig.setPushEnable(false);
            GrowingPush.unRegisterPush();
        }
    }

    private void registerPush(Context context) {
        // The push library gets the message host and track host from the current touch config.
        GrowingPush.registerPush(context, new GPushConfig().setMessageHost(mTouchConfig.getMessageHost()).setTrackHost(mTouchConfig.getTrackHost()));
    }

    /**
     * Attaches the core SDK's device id and app user id to the monitor context, and tags reports
     * with this SDK's name and version.
     */
    private void initMonitor(Context context) {
        Monitor.init(MONITOR_DSN, context);
        Monitor.getContext().setUser(new User(CoreInitialize.deviceUUIDFactory().getDeviceId(), CoreInitialize.config().getAppUserId()));
        Monitor.getContext().addIntegrationSdk(new Sdk("Growing Touch", GTouchSdk.getVersionName()));
    }

    private void listenUserIdChanged() {
        // On a user id change, the config is reloaded only when DataHelper reports a new user.
        CoreInitialize.config().setConfigChangeListener(new OnConfigChangeListener() {
            @Override
            public void onUserIdChanged(String userId) {
                Logger.d(TAG, "Changed user is " + userId);
                if (DataHelper.isNewUser()) {
                    loadTouchEventConfig();
                }
            }
        });
    }

    /**
     * Each connectivity broadcast then reaches NetworkChangeReceiver. The receiver is not
     * unregistered in this class.
     */
    private void listenNetworkState() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        BroadcastReceiver networkChangeReceiver = new NetworkChangeReceiver();
        mContext.registerReceiver(networkChangeReceiver, intentFilter);
    }

    public Context getAppContext() {
        return mContext;
    }

    public GTouchConfig getTouchConfig() {
        return mTouchConfig;
    }

    /**
     * Does nothing in preview mode. Otherwise it cancels any earlier request and keeps the new
     * task so it can be cancelled in turn.
     */
    private void loadTouchEventConfig() {
        if (!mIsPreviewMode) {
            Logger.d(TAG, "Loading touch event config...");
            if (mRequestTouchEventConfigTask != null) {
                mRequestTouchEventConfigTask.cancel();
            }
            mRequestTouchEventConfigTask = HttpClient.getTouchEventConfig(new DataCallback<TouchEventConfig>() {
                @Override
                public void onSuccess(TouchEventConfig result, Map<String, List<String>> headers) {
                    // Checked again because preview mode may have started while this request was
                    // in flight.
                    if (!mIsPreviewMode) {
                        // A null body counts as a failure and goes through the same retry path as
                        // onFailed.
                        if (result == null) {
                            Logger.e(TAG, "Touch event loadTouchEventConfig: result is NULL");
                            retryLoadTouchEventConfig();
                        } else {
                            Logger.d(TAG, "Loading touch event config success result is " + result.toString());

                            // Clears the server error flag but not the retry count.
                            mIsServerError = false;
                            saveServerTime(headers);
                            // The config is handed over before start, so a newly started pipeline
                            // already has its rules.
                            mTackEventPipeline.updateTouchEventConfig(result);

                            // The pipeline is started only when popups are enabled. If popups are
                            // enabled later, enableEventPopup starts it once isReady reports true.
                            if (mTouchConfig.isEventPopupEnable()) {
                                if (!mTackEventPipeline.isStarted()) {
                                    mTackEventPipeline.start();
                                }
                            }

                            saveIdMappings(result.getIdMappings());

                            loadCache(result);

                            // onFailed below does not check preview mode, but the retry it
                            // schedules ends in loadTouchEventConfig, which does.
                            mUiHandler.sendEmptyMessageDelayed(UPDATE_TOUCH_EVENT_CONFIG, UPDATE_CYCLE_TIME);
                        }
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    Logger.e(TAG, "Touch event loadTouchEventConfig: onFailed, errorCode is " + errorCode);
                    retryLoadTouchEventConfig();
                }
            });
        }
    }

    /**
     * Reads the first value under the exact key "X-Date" as a decimal long and hands it to
     * TimeUtil as the server time. Missing headers are skipped, and values that are not numbers
     * are logged and ignored.
     */
    private void saveServerTime(Map<String, List<String>> headers) {
        if (headers != null) {
            List<String> times = headers.get("X-Date");
            if (times != null && !times.isEmpty()) {
                try {
                    long time = Long.parseLong(times.get(0));
                    TimeUtil.setServerCurrentTime(time);
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        }
    }

    /**
     * Enters preview mode before the request. This blocks further normal loads, cancels the
     * in-flight normal request, empties the current pipeline's config and clears the preview
     * cache.
     */
    private void startPreviewMode(String messageId) {
        Logger.e(TAG, "Start preview mode, message is " + messageId);
        mIsPreviewMode = true;

        if (mRequestTouchEventConfigTask != null) {
            mRequestTouchEventConfigTask.cancel();
        }

        mTackEventPipeline.updateTouchEventConfig(null);

        DataHelper.clearPreviewCache();
        HttpClient.getPreviewTouchEventConfig(messageId, new DataCallback<TouchEventConfig>() {
            @Override
            public void onSuccess(TouchEventConfig result, Map<String, List<String>> headers) {
                if (result == null) {
                    Logger.e(TAG, "Preview mode touch event config is NULL");
                } else {
                    Logger.d(TAG, "Preview mode touch event config is " + result.toString());

                    // Only the first popup in the preview config is used to build the trigger
                    // event.
                    List<PopupWindowEvent> events = result.getPopupWindows();
                    if (events == null || events.isEmpty()) {
                        Logger.e(TAG, "Preview mode touch event config PopupWindows is NULL");
                    } else {
                        DataHelper.setPreviewMode();
                        PopupWindowEvent event = events.get(0);
                        // The deadline is the current measuring time plus the popup show timeout.
                        // For example, 5,000 + 3,000 gives 8,000 in the same time units.
                        TrackEvent trackEvent = new TrackEvent(event.getRule().getAction(), event.getRule().getType(), null, TimeUtil.getMeasuringTime() + mTouchConfig.getEventPopupShowTimeout());
                        // Checked on the old pipeline before it is replaced, so an event already
                        // queued there can be replayed into the preview pipeline.
                        boolean has = mTackEventPipeline.hasTrackEvent(trackEvent);

                        mTackEventPipeline.stop();
                        mTackEventPipeline = new PreviewTackEventPipeline();

                        mTackEventPipeline.updateTouchEventConfig(result);

                        if (mTouchConfig.isEventPopupEnable()) {
                            if (!mTackEventPipeline.isStarted()) {
                                mTackEventPipeline.start();
                            }
                        }

                        // Replays the matching event so the preview can trigger without waiting
                        // for it to happen again.
                        if (has) {
                            mTackEventPipeline.trackEvent(trackEvent);
                        }

                        // For an app-open rule that was not already queued, a fresh app-open event
                        // is generated so the preview rule has a trigger.
                        if (TrackEvent.EVENT_TYPE_SYSTEM.equals(trackEvent.getType()) && TrackEvent.SYSTEM_EVENT_APP_OPEN.equals(trackEvent.getAction()) && !has) {
                            trackSystemEvent(TrackEvent.SYSTEM_EVENT_APP_OPEN);
                        }
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {
                Logger.e(TAG, "Preview mode touch event config onFailed, errorCode is " + errorCode);
            }
        });
    }

    boolean isEventPopupShowing() {
        return mTackEventPipeline.isEventPopupShowing();
    }

    public void setInitError(boolean initError) {
        mIsInitError = initError;
    }

    /**
     * Gathers the distinct non-empty content URLs of all popups and hands them to the web view
     * cache. For example, contents A, A and "" yield the single URL A.
     */
    private void loadCache(TouchEventConfig config) {
        List<PopupWindowEvent> windowEvents = config.getPopupWindows();
        if (windowEvents != null && !windowEvents.isEmpty()) {
            Set<String> urls = new HashSet<>();
            for (PopupWindowEvent windowEvent : windowEvents) {
                String url = windowEvent.getContent();
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
            CacheWebViewClient.loadWebViewCache(urls);
        }

    }

    private void saveIdMappings(IdMappings mappings) {
        if (mappings != null) {
            DataHelper.saveIdMappings(mappings);
        }
    }

    /**
     * Trace: the first failure schedules LOAD in 10 s with count 0→1. The second schedules it in
     * 60 s with count 1→2. The third sets the server error flag and clears tracked events. LOAD
     * messages keep the count, so these three failures are consecutive.
     */
    private void retryLoadTouchEventConfig() {
        if (mRetryLoadTouchEventConfigCount >= 2) {
            Logger.e(TAG, "GTouch Server is ERROR!");
            mIsServerError = true;
            mTackEventPipeline.clearAllTrackEvents();
        } else {
            if (mRetryLoadTouchEventConfigCount == 0) {
                mUiHandler.sendEmptyMessageDelayed(LOAD_TOUCH_EVENT_CONFIG, 10000L);
            } else if (mRetryLoadTouchEventConfigCount == 1) {
                mUiHandler.sendEmptyMessageDelayed(LOAD_TOUCH_EVENT_CONFIG, 60000L);
            }
            mRetryLoadTouchEventConfigCount++;
        }
    }

    /**
     * The cast needs an Application context, which startWithConfig supplies.
     */
    private void listenActivityLifecycle(Context context) {
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts started but not yet stopped activities. For example: A starts (0→1, app
            // open), B starts (1→2), A stops (1), B stops (0), and the next start fires app open
            // again.
            private int activityStartCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activityStartCount == 0) {
                    onAppOpen();
                }
                activityStartCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public Activity getForegroundActivity() {
        return CoreInitialize.coreAppState().getForegroundActivity();
    }

    public boolean isPreviewMode() {
        return mIsPreviewMode;
    }

    private void onAppOpen() {
        Logger.d(TAG, "APP is opened");
        trackSystemEvent(TrackEvent.SYSTEM_EVENT_APP_OPEN);
    }

    /**
     * An empty name is ignored. The event expires at measuring time plus the popup show timeout.
     */
    private void trackSystemEvent(String event) {
        Logger.d(TAG, "Track system event: " + event);
        if (!TextUtils.isEmpty(event)) {
            track(new TrackEvent(event, TrackEvent.EVENT_TYPE_SYSTEM, null, TimeUtil.getMeasuringTime() + mTouchConfig.getEventPopupShowTimeout()));
        }
    }

    private void trackCustomEvent(String event, JSONObject attribute) {
        Logger.d(TAG, "Track custom event: " + event);
        if (!TextUtils.isEmpty(event)) {
            track(new TrackEvent(event, TrackEvent.EVENT_TYPE_CUSTOM, attribute, TimeUtil.getMeasuringTime() + mTouchConfig.getEventPopupShowTimeout()));
        }
    }

    /**
     * An event reaches the pipeline only when popups are enabled, the network is connected and
     * neither the server error nor the init error flag is set. Otherwise it is dropped, not
     * queued.
     */
    private void track(TrackEvent trackEvent) {
        if (mTouchConfig.isEventPopupEnable()) {
            if (NetworkReachability.isNetworkConnected(mContext) && !mIsServerError && !mIsInitError) {
                mTackEventPipeline.trackEvent(trackEvent);
            }
        }
    }

    /**
     * If the pipeline is not ready yet, it is started later by the config load success path, which
     * sees the flag now set to true.
     */
    void enableEventPopup() {
        if (!mTouchConfig.isEventPopupEnable()) {
            mTouchConfig.setEventPopupEnable(true);
            if (mTackEventPipeline.isReady()) {
                mTackEventPipeline.start();
            }
        }
    }

    /**
     * Clears the queued track events but does not stop the pipeline.
     */
    void disableEventPopup() {
        if (mTouchConfig.isEventPopupEnable()) {
            mTouchConfig.setEventPopupEnable(false);
            mTackEventPipeline.clearAllTrackEvents();
        }
    }

    /**
     * Acts only on an off-to-on change, so the app-open event is generated once per such change.
     */
    void enableEventPopupAndGenerateAppOpenEvent() {
        if (!mTouchConfig.isEventPopupEnable()) {
            enableEventPopup();
            onAppOpen();
        }
    }

    /**
     * Only CustomEvent instances with a non-empty name are tracked. Their attributes are read
     * through reflection from a field named "variable".
     */
    private void onGTouchEvent(VPAEvent event) {
        if (event != null && event instanceof CustomEvent) {
            CustomEvent customEvent = (CustomEvent) event;
            String eventName = customEvent.getName();
            if (!TextUtils.isEmpty(eventName)) {
                trackCustomEvent(eventName, (JSONObject) getFieldValueByFieldName("variable", customEvent));
            }
        }
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses. Any failure,
     * such as a missing field or denied access, yields null.
     */
    private Object getFieldValueByFieldName(String fieldName, Object object) {
        Object value = null;
        Field field;
        try {
            field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(object);
        } catch (Exception e) {
            // do nothing
        }
        return value;
    }

    private void onValidSchemaUrlIntent(ValidUrlEvent event) {
        // Requires a scheme starting with "growing.", a gtouchType query value of "preview" and a
        // non-empty messageId. For example, messageId=42 leads to startPreviewMode("42").
        if (event == null || event.data == null || event.data.getScheme() == null || !event.data.getScheme().startsWith("growing.")) {
            Logger.d(TAG, "Not found growing touch url scheme");
        } else {
            Uri uri = event.data;
            boolean isPreview = "preview".equals(uri.getQueryParameter("gtouchType"));
            if (!isPreview) {
                Logger.d(TAG, "Not found growing touch url scheme");
            } else {

                String messageId = uri.getQueryParameter("messageId");
                if (TextUtils.isEmpty(messageId)) {
                    Logger.e(TAG, "Not found growing touch messageId param");
                } else {
                    startPreviewMode(messageId);
                }
            }
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction());
            // Loads only while the pipeline is not ready. Once a config has made it ready, later
            // connectivity changes do nothing.
            if (NetworkReachability.isNetworkConnected(mContext) && !mTackEventPipeline.isReady()) {
                loadTouchEventConfig();
            }
        }
    }

    private class UiWorkHandler extends Handler {
        private UiWorkHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_TOUCH_EVENT_CONFIG:
                    // Removes pending copies of the same code so that overlapping schedules
                    // collapse into one load.
                    removeMessages(LOAD_TOUCH_EVENT_CONFIG);
                    loadTouchEventConfig();
                    break;
                case UPDATE_TOUCH_EVENT_CONFIG:
                    removeMessages(UPDATE_TOUCH_EVENT_CONFIG);
                    // The periodic refresh starts a fresh series of retries: after a refresh
                    // failure, the 10 s and 60 s retries come again before the server is marked as
                    // failed.
                    mRetryLoadTouchEventConfigCount = 0;
                    loadTouchEventConfig();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void do$Action(String action, Object param) {
        if (action.equals("#onGTouchEvent(com.growingio.android.sdk.models.VPAEvent"))
            onGTouchEvent((VPAEvent) param);
        else if (action.equals("#onValidSchemaUrlIntent(com.growingio.android.sdk.base.event.ValidUrlEvent"))
            onValidSchemaUrlIntent((ValidUrlEvent) param);
        else Logger.e(TAG, "No such method to delegate");
    }

    @Override
    public SubscriberMethod[] get$SubscriberMethods() {
        // Subscribes to VPAEvent and ValidUrlEvent, both delivered in MAIN thread mode.
        return new SubscriberMethod[] {
            new SubscriberMethod("onGTouchEvent", VPAEvent.class, "#onGTouchEvent(com.growingio.android.sdk.models.VPAEvent", ThreadMode.MAIN, 0, false),
            new SubscriberMethod("onValidSchemaUrlIntent", ValidUrlEvent.class, "#onValidSchemaUrlIntent(com.growingio.android.sdk.base.event.ValidUrlEvent", ThreadMode.MAIN, 0, false),
        };
    }
}
