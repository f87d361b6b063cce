/*
 * Runs a single consumer thread that takes queued track events one at a time. For each event that
 * has not expired, it asks the show ruler for a popup. If the popup has content, dialog creation
 * is posted to the main thread and the consumer parks until the dialog is dismissed or fails to
 * load. An event equal to a queued or in-flight one is dropped. Call updateTouchEventConfig before
 * start, because start launches the thread only when a ruler exists, and later calls to start
 * return early.
 */
package com.growingio.android.sdk.gtouch.event;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.GTouchManager;
import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;
import com.growingio.android.sdk.gtouch.rule.DefaultShowRuler;
import com.growingio.android.sdk.gtouch.rule.ShowRuler;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;
import com.growingio.android.sdk.gtouch.widget.EventPopupDialog;
import com.growingio.android.sdk.gtouch.widget.webview.TouchWebView;

import java.util.concurrent.ConcurrentLinkedQueue;

public class TackEventPipeline {
    private static final String TAG = "TackEventPipeline";

    /**
     * Guards mRunning and the wait/notify handshake between the consumer and the threads that wake
     * it.
     */
    private final Object mLock = new Object();
    private boolean mStarted = false;
    /**
     * False only while the consumer is parked in onWait; onRun uses it to notify just once per
     * park.
     */
    private boolean mRunning = true;
    private ConcurrentLinkedQueue<TrackEvent> mTrackEventQueue;
    /**
     * Non-null from poll until consumeTrack returns, which includes the whole time a popup is
     * loading or visible.
     */
    private volatile TrackEvent mCurrentConsumeTrackEvent = null;
    private Thread mEventConsumerThread;
    /**
     * Posts popup work to the main looper; a null value tells the consumer loop to end.
     */
    private volatile Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Protected so a subclass can install its own ruler type before the base default is created.
     */
    protected ShowRuler mShowRuler;
    private EventPopupDialog mEventPopupDialog;
    private TouchWebView mTouchWebView;

    public TackEventPipeline() {
        mTrackEventQueue = new ConcurrentLinkedQueue<>();
        // Created here but started only by start; a Thread object can be started once.
        mEventConsumerThread = new Thread(new TrackEventConsumer());
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) return;
        mStarted = true;

        // If no ruler exists yet, mStarted is still set, so the thread never starts through this
        // method.
        if (isReady()) mEventConsumerThread.start();
    }

    public void stop() {
        mTrackEventQueue.clear();
        if (mUiHandler != null) mUiHandler.removeCallbacksAndMessages(null);
        // With the handler null, consumeTrack and show post nothing more, and show no longer
        // blocks the consumer. The interrupt wakes a parked consumer, whose loop then ends.
        mUiHandler = null;
        // Stops the consumer's current or next wait; the loop then sees the null handler and
        // exits.
        mEventConsumerThread.interrupt();
        if (mEventPopupDialog != null) {
            mEventPopupDialog.cancelShow();
        }
    }

    public void trackEvent(TrackEvent trackEvent) {
        Logger.d(TAG, "trackEvent: " + trackEvent);

        if (trackEvent == null) return;

        // Matching uses TrackEvent.equals, that is action and type only. A second "buy"/"custom"
        // event with different variables is dropped.
        if (mTrackEventQueue.contains(trackEvent)) {
            Logger.d(TAG, trackEvent.toString() + "is contains");
            return;
        }
        if (isLoadingOrShowing(trackEvent)) {
            Logger.d(TAG, trackEvent.toString() + " is loading or showing");
            return;
        }
        mTrackEventQueue.offer(trackEvent);

        // The consumer is woken only when it has parked and nothing is being handled. While a
        // popup is up, the dialog listener resumes it instead. onRun tests the parked state under
        // mLock, where the consumer decides to park.
        if (!isLoadingOrShowing()) {
            // 如果 Pipeline 已经 Wait，并且没有正在 Load 或正在 Show 的 WebView，则 Notify
            onRun();
        }
    }

    private boolean isLoadingOrShowing() {
        return mCurrentConsumeTrackEvent != null;
    }

    /**
     * Returns false when nothing is in flight, because TrackEvent.equals rejects null.
     */
    private boolean isLoadingOrShowing(TrackEvent trackEvent) {
        return trackEvent.equals(mCurrentConsumeTrackEvent);
    }

    public void updateTouchEventConfig(TouchEventConfig touchEventConfig) {
        if (touchEventConfig == null) {
            return;
        }
        if (mShowRuler == null) {
            mShowRuler = new DefaultShowRuler();
        }
        mShowRuler.updateTouchEventConfig(touchEventConfig);
    }

    public boolean isReady() {
        return mShowRuler != null;
    }

    public boolean isEventPopupShowing() {
        return mEventPopupDialog != null && mEventPopupDialog.isShowing();
    }

    public boolean hasTrackEvent(TrackEvent trackEvent) {
        return mTrackEventQueue.contains(trackEvent) || isLoadingOrShowing(trackEvent);
    }

    /**
     * Only waiting events are removed; an event already being consumed is unaffected.
     */
    public void clearAllTrackEvents() {
        mTrackEventQueue.clear();
    }

    /**
     * Dismissal or load failure wakes the consumer parked in show. onShow does nothing, so the
     * consumer stays parked while the popup is visible.
     */
    private class EventPopupDialogListener implements EventPopupDialog.OnStateChangedListener {

        @Override
        public void onShow() {

        }

        @Override
        public void onDismiss() {
            onRun();
        }

        @Override
        public void onLoadFailed() {
            onRun();
        }
    }

    /**
     * mRunning is cleared under the lock before waiting, and the consumer checks for an empty queue
     * under the same lock, so onRun always sees the parked state. An interrupt is only logged, and
     * the caller carries on.
     */
    private void onWait() {
        synchronized (mLock) {
            try {
                mRunning = false;
                mLock.wait();
            } catch (InterruptedException e) {
                Logger.e(TAG, e);
            }
        }
    }

    /**
     * Notifies only a parked consumer, so repeated or extra calls have no effect.
     */
    private void onRun() {
        synchronized (mLock) {
            if (!mRunning) {
                mRunning = true;
                mLock.notifyAll();
            }
        }
    }

    private final class TrackEventConsumer implements Runnable {

        @Override
        public void run() {
            while (mUiHandler != null) {
                synchronized (mLock) {
                    // The check and onWait run under mLock, which is reentrant, and wait releases
                    // the lock. An offer followed by onRun therefore reaches the consumer either
                    // before the check or after it has parked.
                    if (mTrackEventQueue.isEmpty()) onWait();
                }
                // May be null after an interrupt or a wake with nothing queued; continue rechecks
                // the handler.
                mCurrentConsumeTrackEvent = mTrackEventQueue.poll();
                if (mCurrentConsumeTrackEvent == null) {
                    continue;
                }

                Logger.d(TAG, "Consumer track event action = " + mCurrentConsumeTrackEvent.getAction()
                        + ", type = " + mCurrentConsumeTrackEvent.getType());

                // May block inside show until the popup is dismissed or fails.
                consumeTrack(mCurrentConsumeTrackEvent);

                Logger.d(TAG, "Consume track end, " + mCurrentConsumeTrackEvent);

                // Clearing lets trackEvent wake the consumer again and lets an equal event be
                // queued anew.
                mCurrentConsumeTrackEvent = null;
            }
        }

        private void consumeTrack(final TrackEvent trackEvent) {
            // An event whose expiring time equals or precedes now is timed out. For example,
            // expiring 5000 with measured time 5000 takes this branch.
            if (trackEvent.getExpiringTime() <= TimeUtil.getMeasuringTime()) {
                Logger.e(TAG, "Action " + trackEvent.getAction() + " is timeout");
                final EventPopupListener listener = GTouchManager.getInstance().getTouchConfig().getEventPopupListener();
                // Read into a local because stop can null the field from another thread between
                // the check and the post.
                final Handler uiHandler = mUiHandler;
                if (listener != null && uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTimeout(trackEvent.getAction(), trackEvent.getType());
                        }
                    });
                }
                return;
            }
            // A null result means the ruler has no popup for this event, and the consumer moves on
            // without parking.
            PopupWindowEvent popupWindowEvent = mShowRuler.getPopupWindowEvent(trackEvent);
            if (popupWindowEvent == null) {
                Logger.d(TAG, "There has nothing window event");
                return;
            }
            Logger.d(TAG, "There has window event");
            String content = popupWindowEvent.getContent();
            // Empty content skips showing, so the consumer takes the next event at once.
            if (!TextUtils.isEmpty(content)) {
                show(popupWindowEvent, trackEvent.getExpiringTime());
            }
        }
    }

    /**
     * Posts dialog creation to the main thread, then parks the calling consumer with onWait. The
     * listener's onDismiss or onLoadFailed, a creation failure or stop wakes it. Nothing is posted
     * or awaited once the handler is null.
     */
    private void show(final PopupWindowEvent popupWindowEvent, final long expiringTime) {
        final Handler uiHandler = mUiHandler;
        if (uiHandler != null) {
            Logger.d(TAG, "Load and show action " + popupWindowEvent.getRule().getAction());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The WebView is created once on the main thread and reused. If creation
                        // fails, the error is rethrown only in debug mode; otherwise the manager
                        // records an init error and the consumer moves on.
                        if (mTouchWebView == null) mTouchWebView = new TouchWebView(GTouchManager.getInstance().getAppContext());
                    } catch (Throwable t) {
                        t.printStackTrace();
                        if (GTouchManager.getInstance().getTouchConfig().isDebugEnable()) {
                            // Rethrowing here propagates on the main thread instead of waking the
                            // consumer.
                            throw t;
                        }
                        GTouchManager.getInstance().setInitError(true);
                        onRun();
                        return;
                    }

                    // The event's expiring time is handed to the dialog along with a listener that
                    // resumes the consumer.
                    mEventPopupDialog = EventPopupDialog.create(popupWindowEvent, new EventPopupDialogListener(), expiringTime);
                    mEventPopupDialog.loadAndShow();
                }
            });
            onWait();
        }
    }
}
