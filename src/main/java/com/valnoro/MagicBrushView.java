package com.valnoro;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer that paints with the magic brush: a finger drag leaves a stamp (BrushStroke) about every
 * third of the brush size. Each stamp keeps the brush it was made with.
 */
public class MagicBrushView extends View {
    // The brush spans this part of the view's width (BrushPainter's default size factor).
    private static final float BRUSH_WIDTH_FACTOR = 0.15f;

    private final List<BrushStroke> strokes = new ArrayList<>();
    private final List<BrushPainter> strokePainters = new ArrayList<>();
    private BrushPainter brush;
    private float lastX, lastY;

    public MagicBrushView(Context context) {
        super(context);
    }

    public MagicBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Brush for the strokes to come; earlier strokes keep theirs.
     */
    public void setBrush(BrushPainter painter) {
        this.brush = painter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (brush == null)
            return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                addStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float step = Math.max(1f, getWidth() * BRUSH_WIDTH_FACTOR / 3f);
                float distance = (float) Math.hypot(x - lastX, y - lastY);
                // Stamps are laid along the travelled line, one per step.
                while (distance >= step) {
                    float t = step / distance;
                    addStroke(lastX + (x - lastX) * t, lastY + (y - lastY) * t);
                    distance -= step;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void addStroke(float x, float y) {
        strokes.add(new BrushStroke(getContext(), x, y, brush));
        strokePainters.add(brush);
        lastX = x;
        lastY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < strokes.size(); i++) {
            BrushStroke s = strokes.get(i);
            strokePainters.get(i).draw(canvas, s.posX, s.posY, s.color, s.offset, s.angle, s.mirror);
        }
    }
}
