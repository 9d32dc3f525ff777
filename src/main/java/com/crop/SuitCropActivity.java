/*
 * Lets the user erase parts of the picture in ImageHolder to transparency with a finger,
 * optionally under a half-transparent suit frame from CropResultHolder, and hands the erased copy
 * back through ImageHolder. onCreate cancels at once without a picture; otherwise EraseView copies
 * the picture, paints on that copy in picture pixels through its own Canvas, and redraws the
 * fitted copy and the frame after each touch.
 */
package com.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lovelyring.photoframes.R;

/**
 * Erase tool: a finger drag erases ImageHolder's picture to transparent, with the suit
 * (CropResultHolder.sourceBitmap) shown over it when set. Done writes the result to ImageHolder
 * with RESULT_OK; back cancels.
 */
public class SuitCropActivity extends AppCompatActivity {
    private EraseView eraseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap source = ImageHolder.getInstance().getBitmap();
        // Without a picture there is nothing to erase, so the screen closes before any layout is
        // set.
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.suit_crop_activity);
        eraseView = new EraseView(this, source, CropResultHolder.sourceBitmap);
        ((ViewGroup) findViewById(R.id.suit_crop_area)).addView(eraseView);
        findViewById(R.id.suit_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back the edited copy; the bitmap read from ImageHolder in onCreate is
                // never drawn on.
                ImageHolder.getInstance().setBitmap(eraseView.image);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /** Shows a mutable copy of the picture fitted in the view and erases it along the finger. */
    private static class EraseView extends FitImageView {
        private final Bitmap frame;
        private final Canvas imageCanvas;
        private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint framePaint = new Paint();
        private final RectF rect = new RectF();
        private float lastX, lastY;

        EraseView(Context context, Bitmap source, Bitmap frame) {
            // A mutable ARGB_8888 copy is needed because a Canvas can draw only on a mutable
            // bitmap, and erasing needs an alpha channel to hold transparent pixels.
            super(context, source.copy(Bitmap.Config.ARGB_8888, true));
            this.frame = frame;
            imageCanvas = new Canvas(image);
            // CLEAR sets covered pixels to fully transparent; the 30 pixel width is in picture
            // pixels, so on screen it looks thinner or thicker by the fit scale.
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            erasePaint.setStyle(Paint.Style.STROKE);
            erasePaint.setStrokeWidth(30f);
            erasePaint.setStrokeCap(Paint.Cap.ROUND);
            // Half see-through, so the picture under the suit's border can be seen while erasing.
            framePaint.setAlpha(128);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (frame != null) {
                // The frame is fitted centre-inside on its own, e.g. a 540x540 frame in a
                // 1080x1920 view gets scale 2, left 0 and top (1920 - 1080) / 2 = 420.
                float scale = Math.min(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
                float left = (getWidth() - frame.getWidth() * scale) / 2;
                float top = (getHeight() - frame.getHeight() * scale) / 2;
                rect.set(left, top, left + frame.getWidth() * scale, top + frame.getHeight() * scale);
                canvas.drawBitmap(frame, null, rect, framePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mapTouch(event);
            // Down erases a dot so a tap alone also erases; move draws from the last point so fast
            // drags leave no gaps; other actions only update the last point.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                imageCanvas.drawPoint(point[0], point[1], erasePaint);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                imageCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
            }
            lastX = point[0];
            lastY = point[1];
            invalidate();
            return true;
        }
    }
}
