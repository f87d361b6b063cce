/*
 * Exposes screen measurements to JavaScript as a React Native module registered as LayoutModule.
 * Each promise-based method reads a pixel size from LayoutUtils, converts it to dp with
 * DensityUtils.px2dp and resolves the promise with that value; none of them calls reject.
 */
package cn.fennevik.module;

import android.content.Context;

import cn.fennevik.utils.DensityUtils;
import cn.fennevik.utils.LayoutUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LayoutModule extends ReactContextBaseJavaModule {

    /**
     * The React application context from the constructor, passed to every LayoutUtils and
     * DensityUtils call.
     */
    private Context context;

    public LayoutModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "LayoutModule";
    }

    @ReactMethod
    public void getHeight(Promise promise) {
        int height = LayoutUtils.getFullHeight(context);
        promise.resolve(DensityUtils.px2dp(context, height));
    }

    @ReactMethod
    public void getContentHeight(Promise promise) {
        int height = LayoutUtils.getContentHeight(context);
        promise.resolve(DensityUtils.px2dp(context, height));
    }

    @ReactMethod
    public void getWidth(Promise promise) {
        int width = LayoutUtils.getWidth(context);
        promise.resolve(DensityUtils.px2dp(context, width));
    }

    @ReactMethod
    public void getUsableHeight(Promise promise) {
        int height = LayoutUtils.getUsableHeight(context);
        promise.resolve(DensityUtils.px2dp(context, height));
    }

    @ReactMethod
    public void getHeightWithoutStatusbar(Promise promise) {
        // Subtracts in pixels before the single dp conversion; for example, 2340 px full height
        // minus an 80 px status bar gives 2260 px, which is then converted.
        int height = LayoutUtils.getFullHeight(context) - LayoutUtils.getStatusBarHeight(context);
        promise.resolve(DensityUtils.px2dp(context, height));
    }

}
