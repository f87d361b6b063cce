// Stand-in for the analytics core's public API: the app starts it and sets its user, the push SDK
// sets visitor variables, and track posts custom events on the event bus for the touch SDK.
package com.growingio.android.sdk.collection;

import android.app.Application;

import com.growingio.eventcenter.bus.EventBus;

import org.json.JSONObject;

public class GrowingIO {

    private static final String VERSION = "autotrack-2.9.0";

    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Starts the core; call it in Application.onCreate, before the touch and push SDKs start.
     *
     * @param projectId the project id that the servers' paths carry
     * @param urlScheme the app's URL scheme, such as "growing.1a2b3c": an activity opened with a
     *                  data URI in it posts a ValidUrlEvent (preview and push-test links)
     */
    public static void start(Application application, String projectId, String urlScheme) {
        CoreInitialize.init(application, projectId, urlScheme);
    }

    /**
     * Sets the login user's id, null or empty to log out; a change reaches the listener set
     * through CoreInitialize.config().setConfigChangeListener. Call after start.
     */
    public void setUserId(String userId) {
        CoreInitialize.config().setAppUserId(userId);
    }

    /**
     * Sets the login user's variables, which the touch SDK's loginUserFilter rules read. Call
     * after start.
     */
    public void setPeopleVariable(JSONObject peopleVariables) {
        CoreInitialize.coreAppState().setPeopleVariable(peopleVariables);
    }

    public void setVisitor(JSONObject visitorVariables) {
        CoreInitialize.coreAppState().setVisitorVariable(visitorVariables);
    }

    public void track(String eventName) {
        track(eventName, null, null);
    }

    public void track(String eventName, Number eventNumber) {
        track(eventName, eventNumber, null);
    }

    public void track(String eventName, JSONObject eventVariables) {
        track(eventName, null, eventVariables);
    }

    public void track(String eventName, Number eventNumber, JSONObject eventVariables) {
        EventBus.getDefault().post(new CustomEvent(eventName, eventNumber, eventVariables));
    }
}
