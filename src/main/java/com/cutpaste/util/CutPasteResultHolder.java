package com.cutpaste.util;

import android.graphics.Bitmap;

/**
 * Hands the picture to the cut-paste tool and its result back.
 */
public class CutPasteResultHolder {

    /**
     * One picture: the input before the cut, replaced by the result after it.
     */
    private static Bitmap bitmap;

    public static void setBitmap(Bitmap bitmap) {
        CutPasteResultHolder.bitmap = bitmap;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
