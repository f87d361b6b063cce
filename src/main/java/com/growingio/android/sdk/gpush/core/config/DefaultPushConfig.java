package com.growingio.android.sdk.gpush.core.config;

/**
 * The config used when none is given: no host is set, so UrlConfig's built-in hosts apply.
 */
public class DefaultPushConfig extends GPushConfig {
}
