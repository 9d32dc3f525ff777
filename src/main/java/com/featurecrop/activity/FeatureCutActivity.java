/*
 * Lets the user trace one outline on a picture and turns it into a cut: a bitmap of the outline's
 * bounds, transparent outside the outline, plus the outline's points shifted into that bitmap.
 * CutView records the trace in picture pixels by mapping touches through the inverse of its fit
 * matrix, and onDone crops and clips with those coordinates. readInput and writeResult are where
 * the picture comes in and the cut goes out, so subclasses swap the holder by overriding both.
 */
package com.featurecrop.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crop.FitImageView;
import com.crop.ImageHolder;
import com.featurecrop.data.CropPoints;
import com.lovelyring.photoframes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Freehand cut: the user draws round a part of the picture; done keeps only the inside, cropped
 * to the outline's bounds, and stores the outline in CropPoints. Reads and writes ImageHolder;
 * subclasses override readInput and writeResult to use another holder.
 */
public class FeatureCutActivity extends AppCompatActivity {
    private CutView cutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap source = readInput();
        // Without a picture the screen closes at once, before the layout or CutView exist.
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.feature_cut_activity);
        cutView = new CutView(this, source);
        ((ViewGroup) findViewById(R.id.feature_cut_area)).addView(cutView);
        findViewById(R.id.feature_cut_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
    }

    /** The picture to cut. */
    protected Bitmap readInput() {
        return ImageHolder.getInstance().getBitmap();
    }

    /** Hands the cut to the caller. */
    protected void writeResult(Bitmap result) {
        ImageHolder.getInstance().setBitmap(result);
    }

    private void onDone() {
        Bitmap image = cutView.image;
        RectF bounds = new RectF();
        cutView.path.computeBounds(bounds, true);
        // Bounds are rounded outward and clamped to the picture, e.g. bounds (-3.2, 10.6, 50.1,
        // 80) on a 40x100 picture give left 0, top 10, right 40, bottom 80, a 40x70 cut.
        int left = Math.max(0, (int) Math.floor(bounds.left));
        int top = Math.max(0, (int) Math.floor(bounds.top));
        int right = Math.min(image.getWidth(), (int) Math.ceil(bounds.right));
        int bottom = Math.min(image.getHeight(), (int) Math.ceil(bounds.bottom));
        // Fewer than three points cannot enclose an area, and a trace wholly outside the picture
        // clamps to an empty box; either case keeps the screen open for another try.
        if (cutView.points.size() < 3 || right <= left || bottom <= top) {
            Toast.makeText(this, "Please draw around the part to cut", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap result = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifting the canvas lets the path and picture be drawn in picture coordinates; the clip
        // keeps only pixels inside the outline, leaving the rest of the new bitmap transparent.
        canvas.translate(-left, -top);
        canvas.clipPath(cutView.path);
        canvas.drawBitmap(image, 0, 0, null);
        List<PointF> points = new ArrayList<>();
        // The points get the same shift as the canvas so they line up with the cut bitmap.
        for (PointF p : cutView.points) {
            points.add(new PointF(p.x - left, p.y - top));
        }
        CropPoints.points = points;
        writeResult(result);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /** Shows the picture fitted in the view and records a one-finger outline in image coordinates. */
    private static class CutView extends FitImageView {
        /**
         * path and points both hold picture pixels and are rebuilt from scratch on every new
         * touch, so only the last trace is kept.
         */
        final Path path = new Path();
        final List<PointF> points = new ArrayList<>();
        private final Path shown = new Path();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CutView(Context context, Bitmap image) {
            super(context, image);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4f);
            linePaint.setColor(Color.RED);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The trace is mapped back to view coordinates on each draw so it lines up with the
            // fitted picture.
            path.transform(matrix, shown);
            canvas.drawPath(shown, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mapTouch(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    points.clear();
                    path.moveTo(point[0], point[1]);
                    points.add(new PointF(point[0], point[1]));
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(point[0], point[1]);
                    points.add(new PointF(point[0], point[1]));
                    break;
                case MotionEvent.ACTION_UP:
                    // Closing joins the last point to the first, so the outline drawn and clipped
                    // is a closed shape.
                    path.close();
                    break;
            }
            invalidate();
            return true;
        }
    }
}
