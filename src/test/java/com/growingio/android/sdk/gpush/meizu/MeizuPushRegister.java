package com.growingio.android.sdk.gpush.meizu;

import com.growingio.android.sdk.gpush.core.register.IPushRegister;
import com.growingio.android.sdk.gpush.xiaomi.XiaomiPushRegister;

/**
 * The Meizu channel adapter's part, played in tests; it implements IPushRegister itself, as the
 * factory asks of a class that doesn't extend BasePushRegister directly.
 */
public class MeizuPushRegister extends XiaomiPushRegister implements IPushRegister {
}
