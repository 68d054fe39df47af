/*
 * Static checks of the running SDK level and the screen size class, used to choose between
 * compatibility paths.
 */
package com.dravalin.vbookz_pdf.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class CompatibilityUtil {

    /** Used to grab current device SDK version int for compatibility checks. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isFroyo() {
        // Unlike the other checks, this one matches only that exact level and not later ones.
        return getSdkVersion() == Build.VERSION_CODES.FROYO;
    }

    public static boolean isIceCreamSandwich() {
        return getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isHoneycomb() {
        return getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isTablet(Context context) {
        // The masked size bits compare as ordered constants, so both large and xlarge screens
        // count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Avoid instantiations
    private CompatibilityUtil() { }

    public static boolean isHoneycombTablet(Context context) {
        return isHoneycomb() && isTablet(context);
    }
}
