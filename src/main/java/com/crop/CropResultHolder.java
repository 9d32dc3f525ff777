package com.crop;

import android.graphics.Bitmap;

/**
 * Inputs of the erase tool: the suit frame (sourceBitmap) and the picture (inputBitmap).
 */
public class CropResultHolder {
    /**
     * Static, so both stay set until replaced. A null sourceBitmap means no suit is drawn.
     */
    public static Bitmap sourceBitmap, inputBitmap;
}
