package com.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted (centre-inside) in the view and maps touches into the picture's pixels;
 * the erase and freehand tools draw on it.
 */
public class FitImageView extends View {
    public final Bitmap image;
    protected final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    protected final float[] point = new float[2];

    public FitImageView(Context context, Bitmap image) {
        super(context);
        this.image = image;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // CENTER keeps the aspect ratio and centres the picture. E.g. 1000x500 in a 500x500 view
        // scales by 0.5 and starts 125 px down.
        matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        // mapTouch uses this inverse. Before the first size change both matrices are identity.
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(image, matrix, null);
    }

    /** Puts the touch's position, in the picture's pixels, into point. */
    protected void mapTouch(MotionEvent event) {
        point[0] = event.getX();
        point[1] = event.getY();
        // Touches outside the picture map to coordinates outside 0..width and 0..height.
        inverse.mapPoints(point);
    }
}
