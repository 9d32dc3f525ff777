/*
 * Splits an image asset into a rows-by-columns grid of tiles and stamps one tile at a time onto a
 * canvas. After the grid, asset name, size factor and alpha are set, load frees earlier bitmaps,
 * slices the tiles and sizes the brush from the screen width. Each draw clears a shared buffer,
 * copies the chosen tile into it, tints it, then rotates, scales and centres it on the point. draw
 * reads preferences through context, so setContext must come first.
 */
package com.valnoro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BrushPainter {
    private Bitmap[] tiles;
    protected Context context;
    private int screenWidth;
    private Paint paint;
    /**
     * Paint alpha out of 255, here 120; zero leaves the paint's default alpha and also skips
     * tinting in draw.
     */
    private int alpha = 0x78;

    private float brushSize;
    private float tileWidth;
    private Bitmap buffer;
    /**
     * Brush width as a fraction of screen width; at 1080 px and 0.15 the brush is 162 px wide.
     */
    private float sizeFactor = 0.15f;

    private boolean rotate = false;
    /**
     * Both must be at least one, because load divides the asset's size by them.
     */
    private int columns = 1, rows = 1;
    private String assetName;

    private int strength;
    private boolean enabled = true;

    /**
     * Returns the decoded asset, or null when it cannot be opened; the stream is closed before
     * returning.
     */
    public static Bitmap loadAsset(Context context, String name) {

        try {
            InputStream stream = context.getResources().getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static enum BrushSource {
        RES, ASSETS, FILTERED, ONLINE, CACHE;
    }

    private BrushSource source;

    public void recycle() {
        if (tiles != null) {
            for (int x = 0; x < tiles.length; x++) {
                Bitmap tile = tiles[x];
                if (tile != null) {
                    if (!tile.isRecycled()) {
                        tile.recycle();
                    }
                }
            }
        }
        tiles = null;
        if (buffer != null) {
            if (!buffer.isRecycled()) {
                buffer.recycle();
                buffer = null;
            }
        }

    }

    public void load(Context context) {
        recycle();
        paint = new Paint();
        // SCREEN blending lightens the canvas under the stamp, so overlapping strokes build up
        // brightness instead of covering each other.
        paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));

        if (alpha != 0) {
            paint.setAlpha(alpha);
        }

        tiles = new Bitmap[rows * columns];

        Bitmap bitmap = loadAsset(context, assetName);

        if (bitmap != null && !bitmap.isRecycled()) {
            // Integer division drops leftover pixels: a 512 px wide sheet with 3 columns gives 170
            // px tiles and ignores the last 2 pixel columns.
            int tilew = bitmap.getWidth() / columns;
            int tileh = bitmap.getHeight() / rows;

            buffer = Bitmap.createBitmap(tilew, tileh, Config.ARGB_8888);
            int index = 0;
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    // Tiles are stored row by row, so tile (x, y) sits at index y * columns + x.
                    tiles[index] = Bitmap.createBitmap(bitmap, x * tilew, y * tileh, tilew, tileh);
                    index++;
                }
            }
            screenWidth = ScreenUtils.getScreenWidth(context);
            brushSize = screenWidth * sizeFactor;
            tileWidth = tilew;
        } else {
            Log.e("bitmap", "null");
        }
    }

    public void draw(Canvas canvas, float centerX, float centerY, int color, int offset, int angle, int isMirror) {
        if (buffer != null && !buffer.isRecycled()) {
            Canvas bufferCanvas = new Canvas(buffer);
            bufferCanvas.drawColor(0, Mode.CLEAR);

            if (tiles != null && tiles.length > offset
                    && tiles[offset] != null && !tiles[offset].isRecycled()) {
                bufferCanvas.drawBitmap(tiles[offset], 0, 0, null);
                if (alpha != 0) {

                    // With the flag on (the default when unset), the tile is multiplied by the
                    // colour only below strength 10; with it off, SRC_ATOP paints the colour over
                    // the tile's opaque pixels and keeps its shape.
                    if (BrushPrefs.getFlag(context, getAssetName())) {

                        if (this.getStrength() < 10)
                            bufferCanvas.drawColor(color, Mode.MULTIPLY);
                    } else {
                        bufferCanvas.drawColor(color, Mode.SRC_ATOP);
                    }
                }
                Matrix matrix = new Matrix();
                if (rotate) {
                    // Non-mirrored strokes get 315 degrees added, so 20 becomes 335; the rotation
                    // is about the buffer's top-left and happens before scaling.
                    angle = (isMirror == 0 ? angle + 360 - 45 : angle);
                    matrix.postRotate(angle);
                }
                // Scales the brush to the canvas: screen 1080, size factor 0.15, canvas 540 and
                // tile 100 give 162 * 0.5 / 100 = 0.81.
                float scale = brushSize * ((float) canvas.getWidth() / screenWidth)
                        / tileWidth;
                matrix.postScale(scale, scale);
                // Centres the unrotated stamp on the point; at scale 0.81, a 100 px tile shifts
                // 40.5 px left and up.
                matrix.postTranslate(centerX - buffer.getWidth() * scale / 2,
                        centerY - buffer.getHeight() * scale / 2);
                canvas.drawBitmap(buffer, matrix, paint);
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSource(BrushSource source) {
        this.source = source;
    }

    public int getRows() {
        return rows;
    }


    public void setRows(int rows) {
        this.rows = rows;
    }


    public int getColumns() {
        return columns;
    }


    public void setColumns(int columns) {
        this.columns = columns;
    }


    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }


    public String getAssetName() {

        return assetName;
    }


    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }


    public void setSizeFactor(float sizeFactor) {
        this.sizeFactor = sizeFactor;
    }


    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
