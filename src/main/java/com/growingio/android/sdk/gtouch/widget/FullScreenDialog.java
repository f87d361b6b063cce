/*
 * A base DialogFragment that applies the full-screen dialog style in onCreate, which runs before
 * the dialog window is built.
 */
package com.growingio.android.sdk.gtouch.widget;

import android.app.DialogFragment;
import android.os.Bundle;

import com.growingio.android.sdk.gtouch.R;

/**
 * 一个全屏样式的 Dialog
 */
public class FullScreenDialog extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
    }
}
