/*
 * WebView for the popup that keeps its own reference to the JsEventCallback it is given, so
 * closeWindow can call it. startShowing only requests focus.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.content.Context;

import com.growingio.android.sdk.gtouch.listener.JsEventCallback;

/**
 * The popup's WebView.
 */
public class TouchWebView extends BaseWebView {

    private JsEventCallback mJsEventCallback;

    public TouchWebView(Context context) {
        super(context);
    }

    @Override
    public void setJsEventCallback(JsEventCallback jsEventCallback) {
        super.setJsEventCallback(jsEventCallback);
        // The callback is passed on to BaseWebView first, so both classes hold the same callback.
        mJsEventCallback = jsEventCallback;
    }

    /**
     * Closes the popup as the page's close command does.
     */
    public void closeWindow() {
        // Until a callback has been set, closeWindow does nothing.
        if (mJsEventCallback != null) {
            mJsEventCallback.closeSelf();
        }
    }

    /**
     * Called once the popup is on screen; the page then takes key input.
     */
    public void startShowing() {
        requestFocus();
    }
}
