/*
 * Loads an event's HTML popup into a pooled TouchWebView and shows it as a full-screen dialog over
 * the foreground activity only after the page has loaded with a non-empty title. Loading races
 * against a deadline on the elapsedRealtime scale: a main-thread Handler message fires at the
 * deadline and cancels the popup if it is not yet showing. Web client and JS callbacks drive the
 * rest of the path. Load success leads to show(), load errors lead to cancelShow(), and JS close
 * or link clicks lead to dismissal and routing of the clicked URL. Call create() first and then
 * loadAndShow(); state changes go to both the owner's OnStateChangedListener and the configured
 * EventPopupListener.
 */
package com.growingio.android.sdk.gtouch.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.permission.PermissionChecker;
import com.growingio.android.sdk.gtouch.GTouchConstant;
import com.growingio.android.sdk.gtouch.GTouchManager;
import com.growingio.android.sdk.gtouch.PreviewDetailsActivity;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;
import com.growingio.android.sdk.gtouch.listener.JsEventCallback;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;
import com.growingio.android.sdk.gtouch.widget.webview.CacheWebViewClient;
import com.growingio.android.sdk.gtouch.widget.webview.TouchWebView;
import com.growingio.android.sdk.gtouch.widget.webview.WebViewPool;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventPopupDialog extends FullScreenDialog {

    private static final String TAG = "EventPopupDialog";
    private TouchWebView mTouchWebView;
    private PopupWindowEvent mEvent;
    private OnStateChangedListener mChangedListener;
    private EventPopupListener mEventPopupListener;
    /**
     * True from create() until the page load ends or cancelShow() stops it, so that stopLoading is
     * only called on a load that is still running.
     */
    private boolean mIsLoading = false;
    /**
     * Absolute deadline on the elapsedRealtime clock (TimeUtil.getMeasuringTime), not a duration.
     */
    private long mExpiringTime;
    /**
     * Once set by cancelShow(), later show() calls do nothing, even if a load finishes afterwards.
     */
    private boolean mIsCancelShowing = false;
    private static final String PREDEFINE_HOST = "app.growingio.com";
    private static final String NOTIFICATION_SETTINGS = "/notification-settings";
    private static final int CANCEL_LOADING = 1;
    private final Handler mDelayInterruptHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_LOADING:
                    // If the dialog is already up when the deadline passes, the timeout is ignored
                    // and the popup stays.
                    if (!isShowing()) {
                        cancelShow();
                        if (mChangedListener != null) {
                            mChangedListener.onLoadFailed();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The factory sets all state directly on the instance; loadAndShow() relies on mEvent and
     * mExpiringTime being set here.
     */
    public static EventPopupDialog create(PopupWindowEvent event, OnStateChangedListener listener, long expiringTime) {
        EventPopupDialog popupDialog = new EventPopupDialog();
        popupDialog.mIsCancelShowing = false;
        popupDialog.mIsLoading = true;
        popupDialog.mEvent = event;
        popupDialog.mChangedListener = listener;
        popupDialog.mExpiringTime = expiringTime;
        popupDialog.mEventPopupListener = GTouchManager.getInstance().getTouchConfig().getEventPopupListener();
        return popupDialog;
    }

    public void loadAndShow() {
        // Runs only once per instance. A second call finds the WebView already taken and only
        // logs.
        if (mTouchWebView == null && !isShowing()) {
            mTouchWebView = WebViewPool.getInstance().getWebView();
            if (mTouchWebView == null) {
                Logger.e(TAG, "TouchWebView can not created");
                return;
            }
            setWebViewClient();

            setJsEventCallback();

            Logger.d(TAG, "Start load " + mEvent.getContent());
            mTouchWebView.loadUrl(mEvent.getContent());

            // set delay stop load
            mDelayInterruptHandler.sendEmptyMessageDelayed(CANCEL_LOADING, mExpiringTime - TimeUtil.getMeasuringTime());
        } else {
            Logger.e(TAG, "This EventPopupDialog is already shown");
        }
    }

    private void show() {
        // Runs only when the page loaded in time. The foreground activity is read at this moment,
        // so the popup appears over whatever screen is current when the load ends.
        if (!isShowing() && !mIsCancelShowing) {
            Activity foregroundActivity = GTouchManager.getInstance().getForegroundActivity();
            if (isActivityInvalid(foregroundActivity)) {
                Logger.e(TAG, "Current foreground activity is destroyed");
                if (mEventPopupListener != null) {
                    mEventPopupListener.onLoadFailed(mEvent.getRule().getAction(), mEvent.getRule().getType(), 999, "Current activity is destroyed");
                }
            } else if (show(foregroundActivity)) {
                if (mEventPopupListener != null) {
                    mEventPopupListener.onLoadSuccess(mEvent.getRule().getAction(), mEvent.getRule().getType());
                }
                if (mChangedListener != null) {
                    mChangedListener.onShow();
                }
                // The event is recorded as shown only after the fragment transaction was accepted.
                DataHelper.addShowedEvent(mEvent.getId());
                mTouchWebView.startShowing();
                // Removing the pending cancel keeps the deadline from acting after a successful
                // show.
                mDelayInterruptHandler.removeMessages(CANCEL_LOADING);
            }
        }
    }

    private boolean show(Activity activity) {
        boolean success = false;
        if (!isActivityInvalid(activity)) {
            try {
                // The tag joins the class name and the event id, so each event gets a distinct
                // tag, for example "EventPopupDialog" plus the id 42 gives "EventPopupDialog42".
                show(activity.getFragmentManager(), getClass().getSimpleName() + mEvent.getId());
                success = true;
            } catch (IllegalStateException e) {
                // The activity has saved its state, so it can't take the popup now.
                Logger.e(TAG, e);
                if (mEventPopupListener != null) {
                    mEventPopupListener.onLoadFailed(mEvent.getRule().getAction(), mEvent.getRule().getType(), 999, e.getMessage());
                }
            }
        }
        return success;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void cancelShow() {
        Logger.d(TAG, "Cancel showing");
        // The flag is set first so that a load which completes later cannot bring the popup up.
        mIsCancelShowing = true;
        if (mIsLoading) {
            mTouchWebView.stopLoading();
            mIsLoading = false;
        }
        if (isShowing()) {
            dismissSelf();
        }
        // The WebView goes back to the pool whether or not the dialog was ever shown.
        WebViewPool.getInstance().recycleWebView(mTouchWebView);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss from any path (JS close, load error, back key) returns the WebView and tells
        // the owner.
        WebViewPool.getInstance().recycleWebView(mTouchWebView);
        if (mChangedListener != null) {
            mChangedListener.onDismiss();
        }
    }

    private void dismissSelf() {
        if (isShowing()) {
            // dismissAllowingStateLoss lets the dismiss go through even after the activity has
            // saved its state. onCancel is reported only when something was actually on screen.
            dismissAllowingStateLoss();
            if (mEventPopupListener != null) {
                mEventPopupListener.onCancel(mEvent.getRule().getAction(), mEvent.getRule().getType());
            }
        }
    }

    private void setWebViewClient() {
        final String action = mEvent.getRule().getAction();
        mTouchWebView.setWrapWebViewClient(new CacheWebViewClient() {
            @Override
            public void onLoadSuccess(WebView view, String url) {
                mIsLoading = false;
                Logger.d(TAG, "Load success url: " + url);
                // A page that loads after the deadline is reported as timed out and never shown.
                // By then the Handler has normally cancelled it.
                if (TimeUtil.getMeasuringTime() > mExpiringTime) {
                    Logger.e(TAG, "Action " + action + " is timeout");
                    if (mEventPopupListener != null) {
                        mEventPopupListener.onTimeout(action, mEvent.getRule().getType());
                    }
                } else if (TextUtils.isEmpty(mTouchWebView.getTitle())) {
                    // 如果该 Html 页的 title 为空，视为加载失败
                    Logger.e(TAG, "TouchWebView Title is NULL");
                    if (isShowing()) {
                        dismissSelf();
                    }
                    if (mEventPopupListener != null) {
                        mEventPopupListener.onLoadFailed(action, mEvent.getRule().getType(), 998, "Html is NULL");
                    }
                } else {
                    show();
                }
            }

            @Override
            public void onLoadFailed(WebView view, int errorCode, String description, String failingUrl) {
                mIsLoading = false;
                Logger.e(TAG, "action " + action + " load failed, description = " + description + ", failingUrl = " + failingUrl);
                // An error after the popup is visible only dismisses it. Before that, the pending
                // timeout is dropped so that failure is not reported twice.
                if (isShowing()) {
                    dismissSelf();
                } else {
                    mDelayInterruptHandler.removeMessages(CANCEL_LOADING);
                    cancelShow();
                    if (mEventPopupListener != null) {
                        mEventPopupListener.onLoadFailed(action, mEvent.getRule().getType(), errorCode, description);
                    }
                    if (mChangedListener != null) {
                        mChangedListener.onLoadFailed();
                    }
                }
            }
        });
    }

    private void setJsEventCallback() {
        mTouchWebView.setJsEventCallback(new JsEventCallback() {
            @Override
            public void closeSelf() {
                dismissSelf();
            }

            @Override
            public void openUrl(String url) {
                // The app's listener can claim the click by returning true. The popup is dismissed
                // either way, and the SDK routes the URL itself only when the listener did not.
                boolean used = false;
                if (mEventPopupListener != null) {
                    used = mEventPopupListener.onClicked(mEvent.getRule().getAction(), mEvent.getRule().getType(), url);
                }
                dismissAllowingStateLoss();
                if (!used)
                    showDetails(url);
                DataHelper.saveClickedEvent(mEvent.getId());
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both key-down and key-up of Back are consumed while showing, so the dialog's
                // default cancel never runs. Only ACTION_UP asks the page to close, giving one
                // close per press.
                if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        mTouchWebView.closeWindow();
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A fragment with no loaded WebView or an empty page title dismisses itself at once
        // instead of showing an empty screen.
        if (mTouchWebView == null || TextUtils.isEmpty(mTouchWebView.getTitle())) {
            dismissAllowingStateLoss();
            return null;
        }
        if (getDialog().getWindow() != null) {
            ViewGroup decorView = (ViewGroup) getDialog().getWindow().getDecorView();
            ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The WebView is attached straight to the window's decor view, filling it, rather than
            // being returned as the fragment's content view.
            decorView.addView(mTouchWebView, contentParams);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Routes by scheme. http and https open the in-SDK preview activity. GInApp with the
     * predefined host opens a built-in page chosen by the path. Any other GInApp host is taken as
     * an activity class name. Other schemes and empty URLs are ignored.
     */
    private void showDetails(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri analyzeUrl = Uri.parse(url);
            String scheme = analyzeUrl.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                showWebPage(url);
            } else if ("GInApp".equals(scheme)) {
                String host = analyzeUrl.getHost();
                if (PREDEFINE_HOST.equals(host)) {
                    showPredefinePage(analyzeUrl.getPath());
                } else {
                    Map<String, String> params = new HashMap<>();
                    Set<String> keys = analyzeUrl.getQueryParameterNames();
                    for (String key : keys) {
                        String value = analyzeUrl.getQueryParameter(key);
                        if (!TextUtils.isEmpty(value))
                            params.put(key, value);
                    }
                    showInAppPage(host, params);
                }
            }
        }
    }

    private void showPredefinePage(String path) {
        Logger.d(TAG, "showPredefinePage path = " + path);
        Activity activity = GTouchManager.getInstance().getForegroundActivity();
        if (activity != null) {
            // Only the notification-settings path is handled. Any other path does nothing.
            if (NOTIFICATION_SETTINGS.equals(path)) {
                PermissionChecker.openNotificationSettings(activity);
            }
        }
    }

    private void showWebPage(String url) {
        Activity activity = GTouchManager.getInstance().getForegroundActivity();
        if (activity != null) {
            Intent newIntent = new Intent(activity, PreviewDetailsActivity.class);
            newIntent.putExtra(GTouchConstant.ACTION_OPEN_URL, url);
            activity.startActivity(newIntent);
        }
    }

    /**
     * The activity parameter is a fully qualified class name taken from the URL host. A missing
     * class or a failed start is logged and swallowed, so a bad link never crashes the popup flow.
     */
    private void showInAppPage(String activity, Map<String, String> params) {
        try {
            Class clazz = Class.forName(activity);
            Activity foregroundActivity = GTouchManager.getInstance().getForegroundActivity();
            if (foregroundActivity != null) {
                Intent intent = new Intent(foregroundActivity, clazz);
                for (String key : params.keySet()) {
                    intent.putExtra(key, params.get(key));
                }
                foregroundActivity.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private boolean isActivityInvalid(Activity activity) {
        // An activity that is null, finishing or destroyed cannot host a fragment transaction, so
        // it counts as invalid.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Callbacks to the owner of the dialog. onLoadFailed covers both a load error and the deadline
     * passing before the popup was shown, onShow fires after a successful show, and onDismiss
     * fires on every dismissal.
     */
    public interface OnStateChangedListener {

        void onLoadFailed();

        void onShow();

        void onDismiss();
    }

}
