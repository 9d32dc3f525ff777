/*
 * Records one brush stamp: its position, a colour from BrushColors.autoColor when the brush's flag
 * is on or its stored colour otherwise, and random values for BrushPainter.draw.
 */
package com.valnoro;

import android.content.Context;

import java.util.Random;

public class BrushStroke {

    public float posX;

    public float posY;

    public int mirror;

    public int angle;

    public int offset;

    public int color;


    public BrushStroke(Context context, float x, float y, BrushPainter painter) {
        String assetName = painter.getAssetName();
        if (BrushPrefs.getFlag(context, assetName))
            this.color = BrushColors.autoColor();
            else
        this.color = BrushPrefs.getColor(context, assetName);

        this.posX = x;
        this.posY = y;

        Random rand = new Random();
        // offset is a tile index below columns * rows, angle runs from 0 to 44, and mirror is 0 or
        // 1.
        this.offset = rand.nextInt(painter.getColumns() * painter.getRows());
        this.angle = rand.nextInt(45);

        this.mirror = rand.nextInt(2);

    }
}
