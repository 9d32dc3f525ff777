package com.velrenix.photoframes.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * App-wide sizes and settings.
 */
public class AppConstants {
    /** Decode bounds for pictures; the screen size is set by BaseActivity. */
    public static int bitmapWidth = 1024, bitmapHeight = 1024, screenWidth, screenHeight;
    /** Base URL of the suit server, ending with '/'; empty = not set. */
    public static String suitServerUrl = "";

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
