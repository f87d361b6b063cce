/*
 * React Native module whose only member is its name, "DeviceModule". It exposes no methods of its
 * own to JavaScript.
 */
package cn.fennevik.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The device native module that DevicePackage registers with React Native.
 */
public class DeviceModule extends ReactContextBaseJavaModule {

    public DeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DeviceModule";
    }

}
