/*
 * Robolectric shadow for Arguments that replaces createMap and createArray with versions returning
 * JavaOnlyMap and JavaOnlyArray. Robolectric applies it wherever the test configuration lists it
 * among its shadows.
 */
package cn.fennevik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Arguments' native maps need React Native's native library, which doesn't load off a device:
 * tests and the example get the Java-only ones.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
