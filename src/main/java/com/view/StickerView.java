/*
 * Keeps an ordered list of stickers, each drawn in onDraw through its own matrix, with a grey
 * outline around the corners of the selected one. addSticker and addText place a new sticker
 * centred and select it. onTouchEvent picks the topmost sticker under the first finger, then moves
 * it using mode, lastX/lastY and the values saved when a second finger lands, all of which persist
 * between events. TextSticker setters change the style but leave the redraw to the caller. Each
 * relayout goes through update(), which must run before width, height or draw are read.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap and text stickers over a picture, each placed by its own matrix. A touch on a sticker
 * selects it; one finger drags it, two fingers scale and rotate it about its centre. A touch on
 * no sticker is not consumed, so the view below gets it.
 */
public class StickerView extends View {
    /**
     * Gesture states: NONE ignores moves, DRAG follows one finger, and ZOOM scales and turns from
     * the state saved when the second finger landed.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    /**
     * Drawing follows list order, so later stickers cover earlier ones; for the same reason the
     * hit test walks the list backwards.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the selected matrix taken when the second finger lands. Each ZOOM move restarts from
     * it, so scale and angle are measured against the gesture's start rather than compounded per
     * event.
     */
    private final Matrix startMatrix = new Matrix();
    private Sticker selected;
    private int mode = NONE;
    /**
     * lastX/lastY hold the previous position of the dragging finger; startDistance and startAngle
     * hold the two-finger span and direction at ZOOM start.
     */
    private float lastX, lastY, startDistance, startAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);
        outlinePaint.setColor(Color.GRAY);
    }

    /** Adds a bitmap sticker centred and selects it. */
    public void addSticker(Bitmap bitmap) {
        add(new BitmapSticker(bitmap));
    }

    /** Adds a text sticker centred (black, 40 px, default typeface, left aligned) and selects it. */
    public TextSticker addText(String text) {
        TextSticker sticker = new TextSticker(text);
        add(sticker);
        return sticker;
    }

    /** The selected sticker if it is a text sticker, else null. */
    public TextSticker getSelectedText() {
        return selected instanceof TextSticker ? (TextSticker) selected : null;
    }

    /** Drops the selection, so that its outline, a screen aid, is not drawn. */
    public void clearSelection() {
        selected = null;
        invalidate();
    }

    private void add(Sticker sticker) {
        // Centres using the view's current size: a 100x50 sticker in a 400x300 view gets translate
        // (150, 125).
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (selected != null) {
            // The outline maps the four local corners through the matrix, so it stays tight around
            // a scaled or rotated sticker.
            float w = selected.getWidth(), h = selected.getHeight();
            float[] pts = {0, 0, w, 0, w, h, 0, h};
            selected.matrix.mapPoints(pts);
            Path path = new Path();
            path.moveTo(pts[0], pts[1]);
            for (int i = 2; i < 8; i += 2) {
                path.lineTo(pts[i], pts[i + 1]);
            }
            path.close();
            canvas.drawPath(path, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = null;
                // Starts from the top of the drawing order and stops at the first hit, so among
                // overlapping stickers the one drawn last wins.
                for (int i = stickers.size() - 1; i >= 0 && selected == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        selected = stickers.get(i);
                    }
                }
                // Redraws even on a miss, so the previous outline disappears.
                invalidate();
                if (selected == null) {
                    mode = NONE;
                    // Returning false leaves the gesture to the views below, and this view then
                    // receives none of its later events.
                    return false;
                }
                mode = DRAG;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts ZOOM; a third finger leaves the current gesture as
                // it is.
                if (selected != null && event.getPointerCount() == 2) {
                    mode = ZOOM;
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startMatrix.set(selected.matrix);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves by the change since the previous event, in screen coordinates, because
                    // postTranslate applies after any scale and rotation.
                    selected.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (mode == ZOOM && event.getPointerCount() >= 2 && startDistance > 0) {
                    // The pivot is the sticker centre as it stood at ZOOM start. Example: fingers
                    // 20 px apart at start and 60 px apart now give scale 3, and if their
                    // direction turned from 0 to 90 degrees the sticker turns a quarter about that
                    // pivot.
                    float[] centre = {selected.getWidth() / 2f, selected.getHeight() / 2f};
                    startMatrix.mapPoints(centre);
                    float scale = distance(event) / startDistance;
                    selected.matrix.set(startMatrix);
                    selected.matrix.postScale(scale, scale, centre[0], centre[1]);
                    selected.matrix.postRotate(angle(event) - startAngle, centre[0], centre[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the lifting finger, so 2 means one finger
                // remains. Its index is the other of 0 and 1, and its position becomes the drag
                // origin so the sticker does not jump.
                if (mode == ZOOM && event.getPointerCount() == 2) {
                    // The finger that stays drags on.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mode = DRAG;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Direction of the line from pointer 1 to pointer 0, in degrees, as postRotate expects.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    /** A sticker drawn in its own bounds (0, 0, width, height), placed by its matrix. */
    abstract static class Sticker {
        /**
         * Maps the sticker's local box (0, 0)-(width, height) onto the view; drags, scales and
         * rotations all accumulate here.
         */
        final Matrix matrix = new Matrix();

        abstract float getWidth();

        abstract float getHeight();

        abstract void draw(Canvas canvas);

        /**
         * Maps the touch back into the sticker's own box through the inverse matrix, so the test
         * stays exact under rotation. A matrix with no inverse, such as one scaled to 0, counts as
         * a miss.
         */
        boolean contains(float x, float y) {
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse)) {
                return false;
            }
            float[] p = {x, y};
            inverse.mapPoints(p);
            return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
        }
    }

    static class BitmapSticker extends Sticker {
        private final Bitmap bitmap;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        BitmapSticker(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        float getWidth() {
            return bitmap.getWidth();
        }

        @Override
        float getHeight() {
            return bitmap.getHeight();
        }

        @Override
        void draw(Canvas canvas) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    /** A text sticker; callers invalidate the StickerView after changing it. */
    public static class TextSticker extends Sticker {
        /**
         * One paint carries the whole style (colour, size, typeface, underline, skew, shadow,
         * shader) and is handed to each new layout.
         */
        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private String text;
        private boolean bold, italic;
        private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        private float shadowRadius, shadowDx, shadowDy;
        private int shadowColor;
        private Bitmap texture;
        /**
         * Rebuilt by update(); the sticker's width and height come from it.
         */
        private StaticLayout layout;

        TextSticker(String text) {
            this.text = text;
            paint.setColor(Color.BLACK);
            paint.setTextSize(40f);
            paint.setTypeface(Typeface.DEFAULT);
            update();
        }

        /** Applies the style to the paint and lays the text out again. */
        private void update() {
            paint.setFakeBoldText(bold);
            // Italic is produced by a horizontal skew of -0.25, not by an italic typeface.
            paint.setTextSkewX(italic ? -0.25f : 0f);
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            paint.setShader(texture == null ? null
                    : new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            // Width is the text's unbroken desired width, rounded up and kept at 1 or more so an
            // empty string still gives a valid layout. A line break in the text makes more lines,
            // and alignment places each line within that width.
            int width = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
            layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
        }

        @Override
        float getWidth() {
            return layout.getWidth();
        }

        @Override
        float getHeight() {
            return layout.getHeight();
        }

        @Override
        void draw(Canvas canvas) {
            layout.draw(canvas);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
            update();
        }

        public int getColor() {
            return paint.getColor();
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
            update();
        }

        public boolean isItalic() {
            return italic;
        }

        public void setItalic(boolean italic) {
            this.italic = italic;
            update();
        }

        public boolean isUnderline() {
            return paint.isUnderlineText();
        }

        public void setUnderline(boolean underline) {
            paint.setUnderlineText(underline);
        }

        public Layout.Alignment getAlignment() {
            return alignment;
        }

        public void setAlignment(Layout.Alignment alignment) {
            this.alignment = alignment;
            update();
        }

        public void setShadow(float radius, float dx, float dy, int color) {
            shadowRadius = radius;
            shadowDx = dx;
            shadowDy = dy;
            shadowColor = color;
            update();
        }

        public float getShadowRadius() {
            return shadowRadius;
        }

        public int getShadowColor() {
            return shadowColor;
        }

        public Typeface getTypeface() {
            return paint.getTypeface();
        }

        public void setTypeface(Typeface typeface) {
            paint.setTypeface(typeface);
            update();
        }

        public float getTextSize() {
            return paint.getTextSize();
        }

        public void setTextSize(float size) {
            paint.setTextSize(size);
            update();
        }

        public Bitmap getTexture() {
            return texture;
        }

        /** Paints the text with the texture repeated; null clears it. */
        public void setTexture(Bitmap texture) {
            this.texture = texture;
            update();
        }
    }
}
