package com.crop;

import android.graphics.Bitmap;

/**
 * Hands a picture to a tool screen and its result back to the caller.
 */
public class ImageHolder {
    private static final ImageHolder INSTANCE = new ImageHolder();
    /**
     * Holds one picture at a time; each setBitmap replaces the previous one.
     */
    private Bitmap bitmap;

    public static ImageHolder getInstance() {
        return INSTANCE;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
