/*
 * Stand-in for the share SDK's WeChat callback screen: that SDK is not served by any registry, and
 * the WeChat client it talks to isn't here. It takes the intent it is opened with and finishes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Unlike the share SDK's screen, it passes no WeChat reply on to any share listener.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
