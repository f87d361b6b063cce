/*
 * A GTouchConfig whose popup listener is set to null when it is constructed.
 */
package com.growingio.android.sdk.gtouch.config;

public class DefaultTouchConfig extends GTouchConfig {

    public DefaultTouchConfig() {
        setEventPopupListener(null);
    }
}
