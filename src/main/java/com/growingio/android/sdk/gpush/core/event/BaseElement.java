package com.growingio.android.sdk.gpush.core.event;

/**
 * An element a BaseEvent may carry.
 */
public class BaseElement {
}
