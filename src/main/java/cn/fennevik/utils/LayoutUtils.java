/*
 * Reads sizes from the default display of the context's WindowManager. getRealMetrics supplies the
 * full height; getMetrics supplies the usable height and the width. The system "status_bar_height"
 * dimension supplies the status bar, which getContentHeight subtracts from the usable height.
 */
package cn.fennevik.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen and layout sizes, all in px.
 */
public class LayoutUtils {

    /**
     * The whole screen, status and navigation bars included.
     */
    public static int getFullHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the system bars, unlike the getMetrics call used by the other
        // methods.
        getDisplay(context).getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The screen less the navigation bar.
     */
    public static int getUsableHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * The usable height less the status bar.
     */
    public static int getContentHeight(Context context) {
        // For example, a usable height of 2200 px less a 66 px status bar gives 2134 px. When the
        // dimension isn't found, nothing is subtracted.
        return getUsableHeight(context) - getStatusBarHeight(context);
    }

    public static int getWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so the status bar then counts as 0
        // px.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getMetrics(metrics);
        return metrics;
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
