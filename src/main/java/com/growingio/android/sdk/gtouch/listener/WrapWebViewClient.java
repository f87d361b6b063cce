/*
 * Subclasses override only the events they need. The defaults are: shouldOverrideUrlLoading
 * returns false, so the WebView loads the URL itself; both shouldInterceptRequest overloads return
 * null, so requests go to the network as usual.
 */
package com.growingio.android.sdk.gtouch.listener;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Load events that BaseWebView forwards from its own WebViewClient. Each does nothing by default.
 */
public abstract class WrapWebViewClient {

    public void onPageStarted(WebView view, String url) {

    }

    public void onLoadSuccess(WebView view, String url) {

    }

    public void onLoadFailed(WebView view, int errorCode, String description, String failingUrl) {

    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }
}
