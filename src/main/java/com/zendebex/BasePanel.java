package com.zendebex;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gallery.util.ImageLoader;
import com.lovelyring.photoframes.R;
import com.view.LabeledImageView;

import java.io.IOException;

/**
 * A row of the suits in assets/suits, then a "More" cell. A tap on a suit calls select(index);
 * "More" calls close(), which subclasses extend to open more suits.
 */
public abstract class BasePanel extends OverlayPanel {

    private static final String SUIT_FOLDER = "suits";
    private static final int CELL_DP = 72;

    private String[] suits;
    private LinearLayout row;

    public BasePanel(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.panel_scroll_layout, this, true);
        row = (LinearLayout) findViewById(R.id.ln_pn_filter_con);
        try {
            // A folder that cannot be listed leaves no suits, so the row then holds only "More".
            suits = context.getAssets().list(SUIT_FOLDER);
        } catch (IOException e) {
            suits = new String[0];
        }
        // Cells are 72 dp squares. Example: at density 3 each cell is 216 px.
        int size = (int) (CELL_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < suits.length; i++) {
            LabeledImageView cell = new LabeledImageView(context);
            cell.setData(SUIT_FOLDER + "/" + suits[i]);
            final int index = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    markSelected(index);
                    select(index);
                }
            });
            // Children 0 to n-1 are the suits in listing order and "More" comes last; markSelected
            // and getItem rely on that order.
            row.addView(cell, new LinearLayout.LayoutParams(size, size));
        }
        LabeledImageView more = new LabeledImageView(context);
        more.setName("More");
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "More" is never marked; close() is what subclasses extend.
                close();
            }
        });
        row.addView(more, new LinearLayout.LayoutParams(size, size));
    }

    /**
     * Shows the panel with the current choice marked.
     */
    @Override
    public void refresh() {
        super.refresh();
        markSelected(getSelected());
    }

    private void markSelected(int index) {
        // Only the suit cells are touched. An index of -1, or any index outside the suits, clears
        // all marks.
        for (int i = 0; i < suits.length; i++) {
            row.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Decodes the suit at index from the assets; null when it cannot be read.
     */
    public Bitmap getItem(int index) {
        // index must be between 0 and suits.length - 1.
        return ImageLoader.decodeAsset(getContext(), SUIT_FOLDER + "/" + suits[index], 0);
    }

    public abstract int getSelected();

    public abstract void select(int index);
}
