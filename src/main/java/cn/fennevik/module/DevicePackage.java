/*
 * React Native package that registers one native module, DeviceModule, built with the given React
 * context, and supplies no view managers.
 */
package cn.fennevik.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DevicePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, and each call builds a new DeviceModule for the
        // context passed in.
        return Arrays.<NativeModule>asList(new DeviceModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
