/*
 * Checks how PushRegisterFactory picks an adapter from the brand, system properties and the app's
 * meta-data. It gives NullPushRegister with no meta-data, and MeizuPushRegister with trimmed ID
 * and key on brand "meizu". It gives XiaomiPushRegister on another brand even with
 * ro.build.version.emui set, and throws IllegalArgumentException when only GPUSH_HUAWEI_APP_ID is
 * present.
 */
package com.growingio.android.sdk.gpush.core.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.growingio.android.sdk.gpush.core.PushTestBase;
import com.growingio.android.sdk.gpush.meizu.MeizuPushRegister;
import com.growingio.android.sdk.gpush.xiaomi.XiaomiPushRegister;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

public class PushRegisterFactoryTest extends PushTestBase {

    @Test
    public void channelFollowsRomAndMetaData() throws Exception {
        assertTrue(PushRegisterFactory.createPushRegister(mApp) instanceof NullPushRegister);

        setMetaData("GPUSH_XIAOMI_APP_ID", "x", "GPUSH_MEIZU_APP_ID", " m ", "GPUSH_MEIZU_APP_KEY", "k");
        ShadowBuild.setBrand("meizu");
        BasePushRegister meizu = (BasePushRegister) PushRegisterFactory.createPushRegister(mApp);
        assertEquals(MeizuPushRegister.class.getName() + " m k", meizu.getClass().getName() + " " + meizu.mAppId + " " + meizu.mAppKey);

        ShadowBuild.setBrand("other");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10");
        assertEquals(XiaomiPushRegister.class, PushRegisterFactory.createPushRegister(mApp).getClass());

        // setMetaData replaces all meta-data, so only GPUSH_HUAWEI_APP_ID is left.
        setMetaData("GPUSH_HUAWEI_APP_ID", "h");
        try {
            PushRegisterFactory.createPushRegister(mApp);
            throw new AssertionError();
        } catch (IllegalArgumentException e) {
            assertEquals("Please Add gpush-huawei-adapter SDK", e.getMessage());
        }
    }
}
