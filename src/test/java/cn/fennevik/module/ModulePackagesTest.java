/*
 * Checks that LayoutPackage and DevicePackage each expose exactly one native module and no view
 * managers. It also checks that the layout module's promise-based size getters report dp values
 * that agree with the screen set by the Robolectric qualifiers. Each getter is called reflectively
 * with a ValuePromise, which keeps the value it was resolved with.
 */
package cn.fennevik.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.fennevik.ValuePromise;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ModulePackagesTest {

    private final ReactApplicationContext context =
            new ReactApplicationContext(RuntimeEnvironment.getApplication());

    @Test
    public void layoutPackageModuleResolvesEverySizeInDp() {
        List<NativeModule> modules = new LayoutPackage().createNativeModules(context);
        assertEquals(1, modules.size());
        LayoutModule module = (LayoutModule) modules.get(0);
        assertEquals("LayoutModule", module.getName());
        assertTrue(new LayoutPackage().createViewManagers(context).isEmpty());

        Map<String, Object> sizes = new HashMap<>();
        // Reflection lets one loop drive all five getters, which each take only a Promise; a
        // missing or throwing method turns into an AssertionError carrying its cause.
        for (String method : new String[]{"getHeight", "getContentHeight", "getWidth",
                "getUsableHeight", "getHeightWithoutStatusbar"}) {
            ValuePromise promise = new ValuePromise();
            try {
                LayoutModule.class.getMethod(method, Promise.class).invoke(module, promise);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            sizes.put(method, promise.value);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Resources res = context.getResources();
        // The framework's status_bar_height dimen in pixels, divided by density and rounded: at
        // xhdpi (density 2) a 48 px bar gives 24 dp.
        int statusBarDp = Math.round(res.getDimensionPixelSize(
                res.getIdentifier("status_bar_height", "dimen", "android")) / metrics.density);
        assertTrue(statusBarDp > 0);
        assertEquals(360, sizes.get("getWidth"));
        assertEquals(640, sizes.get("getHeight"));
        assertEquals(640 - statusBarDp, sizes.get("getHeightWithoutStatusbar"));
        // Content height is checked only against usable height, as that height minus the status
        // bar in dp.
        assertEquals((int) sizes.get("getUsableHeight") - statusBarDp, sizes.get("getContentHeight"));
    }

    @Test
    public void devicePackageRegistersDeviceModuleByName() {
        List<NativeModule> modules = new DevicePackage().createNativeModules(context);
        assertEquals(1, modules.size());
        assertEquals("DeviceModule", modules.get(0).getName());
        assertTrue(new DevicePackage().createViewManagers(context).isEmpty());
    }
}
