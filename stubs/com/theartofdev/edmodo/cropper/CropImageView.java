// Stand-in for Android-Image-Cropper's CropImageView (the library is not served): the image is
// drawn fitted in the view under a square crop window that one finger drags; getCroppedImage()
// returns the pixels under the window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the bitmap fitted and centred under a square window, 80% of the image's shorter side, that
 * one finger drags but cannot resize, unlike the library's resizable window; getCroppedImage()
 * copies the pixels under it, so a 1000x600 image gives a 480-pixel square at (260, 60).
 */
public class CropImageView extends View {
    private final Paint framePaint = new Paint();
    private final RectF rect = new RectF();
    private Bitmap bitmap;
    /** Crop window in image pixels. */
    private int side;
    private float cropX, cropY;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            side = Math.max(1, (int) (0.8f * Math.min(bitmap.getWidth(), bitmap.getHeight())));
            cropX = (bitmap.getWidth() - side) / 2;
            cropY = (bitmap.getHeight() - side) / 2;
        }
        invalidate();
    }

    /** The pixels under the crop window, or null when there is no image. */
    public Bitmap getCroppedImage() {
        return bitmap == null ? null : Bitmap.createBitmap(bitmap, Math.round(cropX), Math.round(cropY), side, side);
    }

    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = scale();
        float left = (getWidth() - bitmap.getWidth() * s) / 2;
        float top = (getHeight() - bitmap.getHeight() * s) / 2;
        rect.set(left, top, left + bitmap.getWidth() * s, top + bitmap.getHeight() * s);
        canvas.drawBitmap(bitmap, null, rect, null);
        rect.set(left + Math.round(cropX) * s, top + Math.round(cropY) * s, 0, 0);
        rect.right = rect.left + side * s;
        rect.bottom = rect.top + side * s;
        canvas.drawRect(rect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float s = scale();
            cropX = Math.max(0, Math.min(bitmap.getWidth() - side, cropX + (event.getX() - lastX) / s));
            cropY = Math.max(0, Math.min(bitmap.getHeight() - side, cropY + (event.getY() - lastY) / s));
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
