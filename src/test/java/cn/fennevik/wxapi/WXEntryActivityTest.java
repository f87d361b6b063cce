/*
 * Launches each flavour's WXEntryActivity with an intent carrying the _wxapi_ command type 2 and
 * error code 0, and requires the activity to be finishing once setup returns. The class name is
 * the assertion message, so a failure names the flavour.
 */
package cn.fennevik.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void eachFlavourClosesOnWeChatResult() {
        for (Class<? extends Activity> type : new Class[]{
                cn.fennevik.guwenyun.wxapi.WXEntryActivity.class,
                cn.fennevik.guwenyunzs.wxapi.WXEntryActivity.class}) {
            Intent result = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("_wxapi_command_type", 2)
                    .putExtra("_wxapi_baseresp_errcode", 0);
            Activity activity = Robolectric.buildActivity(type, result).setup().get();
            assertTrue(type.getName(), activity.isFinishing());
        }
    }
}
