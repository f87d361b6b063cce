package com.growingio.android.sdk.gtouch;

public final class R {

    public static final class style {

        public static final int Dialog_FullScreen = 2131427439;
    }
}
