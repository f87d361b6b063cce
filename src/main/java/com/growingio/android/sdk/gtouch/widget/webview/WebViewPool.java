/*
 * Keeps at most one idle TouchWebView for reuse through a lazily created singleton, with both
 * methods synchronized. getWebView hands out the pooled view or builds a new one with the app
 * context. A failed build flags an init error on GTouchManager and returns null. recycleWebView
 * detaches and clears a view, then pools it if there is room or destroys it otherwise.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.GTouchManager;

import java.util.ArrayList;
import java.util.List;

public class WebViewPool {
    private static final String TAG = "WebViewPool";
    /**
     * With a size of one, any second view recycled while one is idle is destroyed instead of kept.
     */
    private static final int MAX_SIZE = 1;
    private final List<TouchWebView> mAvailable = new ArrayList<>();

    public static WebViewPool getInstance() {
        return SingleInstance.INSTANCE;
    }

    @Nullable
    public synchronized TouchWebView getWebView() {
        TouchWebView webView = null;
        if (!mAvailable.isEmpty()) {
            webView = mAvailable.remove(0);
        } else {
            try {
                // Built with the application context, so the view is not tied to any one Activity.
                webView = new TouchWebView(GTouchManager.getInstance().getAppContext());
            } catch (Exception e) {
                Logger.e(TAG, e);
                GTouchManager.getInstance().setInitError(true);
            }
        }
        return webView;
    }

    public synchronized void recycleWebView(TouchWebView webView) {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.clearView();
            // The contains check keeps a view already sitting in the pool from being destroyed
            // when it is recycled a second time.
            if (mAvailable.size() < MAX_SIZE) {
                mAvailable.add(webView);
            } else if (!mAvailable.contains(webView)) {
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
            }
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, and the JVM's class initialization
     * makes that creation thread-safe.
     */
    private static class SingleInstance {
        @SuppressLint("StaticFieldLeak")
        private static final WebViewPool INSTANCE = new WebViewPool();
    }

    private WebViewPool() {
    }
}
