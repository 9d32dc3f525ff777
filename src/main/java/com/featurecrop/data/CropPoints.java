package com.featurecrop.data;

import android.graphics.PointF;

import java.util.List;

/**
 * The outline of the last freehand cut, in the coordinates of the cut bitmap.
 */
public class CropPoints {
    /**
     * Replaced on each successful cut; null until the first one.
     */
    public static List<PointF> points;
}
