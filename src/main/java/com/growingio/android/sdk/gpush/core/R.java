package com.growingio.android.sdk.gpush.core;

public final class R {
}
