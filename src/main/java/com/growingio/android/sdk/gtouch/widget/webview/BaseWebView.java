/*
 * Hosts the SDK's in-app web pages in a WebView with JavaScript and DOM storage on, an injected
 * bridge object, and an internal client that routes URL loads, errors and resource requests.
 * Navigations to the growing.internal scheme are turned into calls on the JsEventCallback. Other
 * events are handed to an optional WrapWebViewClient. Each load begun through loadUrl clears the
 * error and finished flags. The first page-finished event then injects the window.gio helper and
 * reports success only if no main-frame error was seen since.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.gtouch.listener.JsEventCallback;
import com.growingio.android.sdk.gtouch.listener.WrapWebViewClient;

public class BaseWebView extends WebView {
    /**
     * Page-to-native commands are URLs on this scheme; CLOSE and ERROR must match exactly, while
     * OPEN_URL is a prefix followed by the target URL.
     */
    private static final String SCHEME = "growing.internal";
    private static final String CLOSE = SCHEME + "://close-web-view";
    private static final String ERROR = SCHEME + "://gtouch-error";
    private static final String OPEN_URL = SCHEME + "://open-url?url=";

    private JsEventCallback mJsEventCallback;
    private WrapWebViewClient mWrapWebViewClient;
    /**
     * Set by a main-frame load error and read in onPageFinished to suppress the success callback;
     * cleared only by loadUrl.
     */
    private boolean mIsError = false;
    private boolean mIsFinished = false;

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    @Override
    public void loadUrl(final String url) {
        // Both flags are per load, so a reused view does not carry the last page's error or
        // finished state into the next one.
        mIsFinished = false;
        mIsError = false;
        if (mWrapWebViewClient != null) {
            // The internal client does not override onPageStarted, so only loads begun through
            // this method report a start to the wrapper.
            mWrapWebViewClient.onPageStarted(this, url);
        }
        super.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        // Page scripts reach the InjectedJsObject methods marked @JavascriptInterface under the
        // name the SDK reports.
        addJavascriptInterface(new InjectedJsObject(), InjectedJsObject.getJsObjectName());
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Order matters: internal scheme commands are consumed first, then the wrapper may
                // claim the URL, and only then does default handling apply.
                return dispatchJsEvent(url) ||
                        (mWrapWebViewClient != null && mWrapWebViewClient.shouldOverrideUrlLoading(view, url)) ||
                        super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return dispatchJsEvent(url) || (mWrapWebViewClient != null && mWrapWebViewClient.shouldOverrideUrlLoading(view, url))
                        || super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and later the request-based overload below handles errors, and its
                // super call can forward main-frame errors here, so this check keeps each failure
                // from being reported twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mIsError = true;
                    if (mWrapWebViewClient != null) {
                        mWrapWebViewClient.onLoadFailed(view, errorCode, description, failingUrl);
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed sub-resources such as images or scripts do not mark the page as failed;
                // only the main document does.
                if (request.isForMainFrame()) {
                    mIsError = true;
                    if (mWrapWebViewClient != null) {
                        mWrapWebViewClient.onLoadFailed(view, error.getErrorCode(),
                                error.getDescription().toString(), request.getUrl().toString());
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A non-null response from the wrapper is served as is; otherwise the WebView
                // fetches the resource itself.
                WebResourceResponse response = null;
                if (mWrapWebViewClient != null) {
                    response = mWrapWebViewClient.shouldInterceptRequest(view, request);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = null;
                if (mWrapWebViewClient != null) {
                    response = mWrapWebViewClient.shouldInterceptRequest(view, url);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once per load, so the guard injects the script
                // and reports success once per loadUrl call.
                if (!mIsFinished) {
                    mIsFinished = true;
                    injectedGioFun();
                    if (!mIsError && mWrapWebViewClient != null) {
                        mWrapWebViewClient.onLoadSuccess(view, url);
                    }
                }
                super.onPageFinished(view, url);
            }
        });
    }

    private void injectedGioFun() {
        // evaluateJavascript needs API 19. The fallback uses super.loadUrl so that the overridden
        // loadUrl does not reset the flags or report a new page start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                evaluateJavascript(InjectedJsObject.injectedJsFun(), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } catch (Exception e) {
                super.loadUrl(InjectedJsObject.injectedJsFun());
            }
        } else {
            super.loadUrl(InjectedJsObject.injectedJsFun());
        }
    }

    /**
     * Returns true when the URL was consumed as a command. With no callback set or an empty URL it
     * returns false, even for scheme URLs. The ERROR URL is consumed with no action, and any other
     * URL on the scheme is swallowed without a callback.
     */
    private boolean dispatchJsEvent(String url) {
        boolean isJsEvent = true;
        if (mJsEventCallback != null && !TextUtils.isEmpty(url)) {
            if (CLOSE.equals(url)) {
                mJsEventCallback.closeSelf();
            } else if (ERROR.equals(url)) {
                // Do nothing
            } else if (url.startsWith(OPEN_URL)) {
                String openUrl = getOpenUrl(url);
                mJsEventCallback.openUrl(openUrl);
            } else {
                isJsEvent = url.startsWith(SCHEME);
            }
        } else {
            isJsEvent = false;
        }
        return isJsEvent;
    }

    private String getOpenUrl(String url) {
        return url.substring(OPEN_URL.length());
    }

    public void setJsEventCallback(JsEventCallback jsEventCallback) {
        this.mJsEventCallback = jsEventCallback;
    }

    public void setWrapWebViewClient(WrapWebViewClient wrapWebViewClient) {
        mWrapWebViewClient = wrapWebViewClient;
    }
}
