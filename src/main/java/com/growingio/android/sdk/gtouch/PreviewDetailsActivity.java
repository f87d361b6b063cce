/*
 * Reads a URL from the intent extra keyed by GTouchConstant.ACTION_OPEN_URL. It builds a WebView
 * in code as the whole content view, loads the URL, and destroys the WebView with the activity.
 */
package com.growingio.android.sdk.gtouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the http(s) link of a popup in a full-screen WebView.
 */
public class PreviewDetailsActivity extends Activity {

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(GTouchConstant.ACTION_OPEN_URL);
        // A null or empty URL finishes the activity at once. The return stops onCreate before
        // mWebView is set, which is why onDestroy checks for null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView = new WebView(this);
        // JavaScript and DOM storage are turned on so the linked page's scripts and local storage
        // work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links inside the page open here, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroying the WebView releases its resources before the activity itself is torn
            // down.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
