/*
 * Supplies the native side of the page bridge. It reports the platform and the SDK version, and
 * accepts gio calls from page scripts. injectedJsFun builds the script that defines window.gio;
 * the script stringifies every non-string argument and passes the array to the bridge's gio
 * method. gio takes the first element as the function name, and only "track" is acted on. track
 * turns the remaining strings into a custom event and uploads it immediately.
 */
package com.growingio.android.sdk.gtouch.widget.webview;

import android.webkit.JavascriptInterface;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.event.CustomEvent;
import com.growingio.android.sdk.gpush.core.event.EventUploader;
import com.growingio.android.sdk.gtouch.GTouchSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

class InjectedJsObject {
    private static final String TAG = "InjectedJsObject";
    private static final String FUN_TRACK = "track";

    /**
     * BaseWebView registers the bridge under this name, so page scripts see it as a global object
     * with it.
     */
    static String getJsObjectName() {
        return GTouchSdk.getSdkName();
    }

    @JavascriptInterface
    @SuppressWarnings("WeakerAccess")
    public String getDevicePlatform() {
        return "Android";
    }

    @JavascriptInterface
    @SuppressWarnings("WeakerAccess")
    public String getVersionName() {
        return GTouchSdk.getVersionName();
    }

    @JavascriptInterface
    @SuppressWarnings("WeakerAccess")
    public int getVersionCode() {
        return GTouchSdk.getVersionCode();
    }

    @JavascriptInterface
    @SuppressWarnings("WeakerAccess")
    public void gio(String[] data) {
        // A null or empty array is ignored before the first element is read as the function name.
        if (data == null || data.length == 0) {
            return;
        }
        List<String> argList = new ArrayList<>(data.length);
        argList.addAll(Arrays.asList(data));
        Logger.d(TAG, "JavascriptInterface gio argList: " + argList.toString());
        // Removing the name leaves only the function's own arguments; any name but "track" is
        // logged and dropped.
        String fun = argList.remove(0);
        if (FUN_TRACK.equals(fun)) {
            track(argList);
        }
    }

    private void track(List<String> argList) {
        try {
            String eventName = null;
            Number eventNumber = null;
            JSONObject eventVariable = null;
            // Accepted forms are (name), (name, variables JSON) and (name, number, variables
            // JSON). An empty list, or one longer than three, uploads nothing.
            switch (argList.size()) {
                case 0:
                    return;
                case 1:
                    eventName = argList.get(0);
                    break;
                case 2:
                    eventName = argList.get(0);
                    eventVariable = new JSONObject(argList.get(1));
                    break;
                case 3:
                    eventName = argList.get(0);
                    // For gio('track','buy',3,{a:1}) the list is ["buy","3","{\"a\":1}"], which
                    // gives name buy, number 3.0 and variables {a:1}. A bad number or bad JSON
                    // throws, is logged below, and uploads nothing.
                    eventNumber = Double.parseDouble(argList.get(1));
                    eventVariable = new JSONObject(argList.get(2));
                    break;
                default:
                    return;
            }
            EventUploader.uploadEventImmediately(new CustomEvent.EventBuilder()
                    .setEventName(eventName)
                    .setEventNumber(eventNumber)
                    .setEventVariable(eventVariable)
                    .build());
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Returned as a javascript: URL, which is the form BaseWebView runs either through
     * evaluateJavascript or through loadUrl on older APIs.
     */
    static String injectedJsFun() {
        return "javascript:(function () {\n" +
                "  console.log(\"gio map successfully\")\n" +
                "  window.gio = function () {\n" +
                "    var gioArgs = []\n" +
                "    for (var i = 0; i < arguments.length; i++) {\n" +
                "      var arg = arguments[i]\n" +
                "      if (typeof (arg) !== 'string') {\n" +
                "        gioArgs[i] = JSON.stringify(arg)\n" +
                "      } else {\n" +
                "        gioArgs[i] = arg\n" +
                "      }\n" +
                "    }\n" +
                "    GTouchSdk.gio(gioArgs)\n" +
                "  }\n" +
                "})()";
    }
}
