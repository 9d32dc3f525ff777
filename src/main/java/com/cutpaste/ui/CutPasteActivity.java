/*
 * Runs the freehand cut unchanged but takes its picture from CutPasteResultHolder and puts the cut
 * back there instead of in ImageHolder.
 */
package com.cutpaste.ui;

import android.graphics.Bitmap;

import com.cutpaste.util.CutPasteResultHolder;
import com.featurecrop.activity.FeatureCutActivity;

/**
 * The freehand cut, reading and writing CutPasteResultHolder.
 */
public class CutPasteActivity extends FeatureCutActivity {

    @Override
    protected Bitmap readInput() {
        return CutPasteResultHolder.getBitmap();
    }

    @Override
    protected void writeResult(Bitmap bitmap) {
        CutPasteResultHolder.setBitmap(bitmap);
    }
}
