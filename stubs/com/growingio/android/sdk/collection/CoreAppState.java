// Stand-in for the analytics core's app state: the project, the foreground activity and the
// visitor and login-user variables. Its activity callbacks post a ValidUrlEvent for an activity
// opened through the app's URL scheme.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.growingio.android.sdk.base.event.ValidUrlEvent;
import com.growingio.eventcenter.bus.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CoreAppState implements Application.ActivityLifecycleCallbacks {

    private final Context mContext;
    private final String mProjectId;
    private final String mGrowingScheme;
    private volatile WeakReference<Activity> mForegroundActivity = new WeakReference<>(null);
    private volatile JSONObject mVisitorVariable;
    private volatile JSONObject mPeopleVariable;

    CoreAppState(Context context, String projectId, String growingScheme) {
        mContext = context;
        mProjectId = projectId;
        mGrowingScheme = growingScheme;
    }

    public String getProjectId() {
        return mProjectId;
    }

    /**
     * The app's URL scheme given at start, such as "growing.1a2b3c".
     */
    public String getGrowingScheme() {
        return mGrowingScheme;
    }

    /**
     * The app's package name.
     */
    public String getSPN() {
        return mContext.getPackageName();
    }

    /**
     * The resumed activity, or null between a pause and the next resume.
     */
    public Activity getForegroundActivity() {
        return mForegroundActivity.get();
    }

    public JSONObject getVisitorVariable() {
        return mVisitorVariable;
    }

    void setVisitorVariable(JSONObject visitorVariable) {
        mVisitorVariable = visitorVariable;
    }

    public JSONObject getPeopleVariable() {
        return mPeopleVariable;
    }

    void setPeopleVariable(JSONObject peopleVariable) {
        mPeopleVariable = peopleVariable;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * An activity started with a data URI in the app's URL scheme posts it on the event bus.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        Uri data = intent == null ? null : intent.getData();
        if (data != null && mGrowingScheme != null && mGrowingScheme.equals(data.getScheme())) {
            EventBus.getDefault().post(new ValidUrlEvent(data));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mForegroundActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mForegroundActivity.get() == activity) {
            mForegroundActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
