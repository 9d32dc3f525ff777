package com.valnoro;

import android.graphics.Color;

import java.util.Random;

/**
 * Colours for the magic brush.
 */
public class BrushColors {
    private static final Random random = new Random();

    /**
     * A random bright colour: any hue, full saturation and value.
     */
    public static int autoColor() {
        return Color.HSVToColor(new float[]{random.nextFloat() * 360f, 1f, 1f});
    }
}
