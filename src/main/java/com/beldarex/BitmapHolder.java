/*
 * Passes one bitmap between screens: setBitmap stores it, and extractBitmap hands back a mutable
 * copy and recycles the stored original.
 */
package com.beldarex;

import android.graphics.Bitmap;

/**
 * Singleton that holds a bitmap shared between screens
 */
public class BitmapHolder {

    private static BitmapHolder instance = null;

    private Bitmap bitmap;

    /**
     * Returns null if nothing is stored or the stored bitmap is already recycled, so a second call
     * after a successful one also returns null.
     */
    public Bitmap extractBitmap() {
        Bitmap newBitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            newBitmap = bitmap.copy(bitmap.getConfig(), true);
            bitmap.recycle();
        }

        return newBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static BitmapHolder getInstance() {
        if (instance == null) {
            instance = new BitmapHolder();
        }

        return instance;
    }

    private BitmapHolder() {

    }

    public void recycle() {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {

        }
    }
}
