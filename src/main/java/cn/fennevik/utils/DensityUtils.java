/*
 * Divides px by the display density. For example, 301 px at density 2.0 gives 150.5, which
 * Math.round makes 151.
 */
package cn.fennevik.utils;

import android.content.Context;

/**
 * Converts between px and dp.
 */
public class DensityUtils {

    /**
     * px to dp, rounded to the nearest whole number.
     */
    public static int px2dp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
