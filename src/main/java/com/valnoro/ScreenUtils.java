/*
 * Returns the current display width in pixels from the context's resources.
 */
package com.valnoro;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int getScreenWidth(Context c) {
        DisplayMetrics dis = c.getResources().getDisplayMetrics();
        return dis.widthPixels;
    }
}
