package com.draw.util;

import android.graphics.Bitmap;

/**
 * Hands the picture to DrawActivity and its result back to the editor.
 */
public class DrawResultHolder {
    /**
     * One picture: the input before drawing, replaced by the result on Done.
     */
    private static Bitmap bitmap;

    public static void setBitmap(Bitmap value) {
        bitmap = value;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
