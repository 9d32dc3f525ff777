package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lovelyring.photoframes.R;
import com.view.LabeledImageView;

import java.util.List;

/**
 * A scrolling row of labelled icons under a frame (frame_top) where the overlays of the tools
 * go. Each item is an Integer[]{iconRes, labelRes}; a tap selects it and calls onItemSelected.
 */
public class IconListPanel<T> extends OverlayPanel {

    private static final int MAX_EVEN_ITEMS = 6;
    private static final int FIXED_ITEM_DP = 72;

    private LinearLayout row;
    private FrameLayout topFrame;

    public IconListPanel(Context context) {
        super(context);
        init(context);
    }

    public IconListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public IconListPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.icon_list_panel, this, true);
        row = (LinearLayout) findViewById(R.id.ln_icon_list);
        topFrame = (FrameLayout) findViewById(R.id.frame_top);
    }

    /**
     * Builds one LabeledImageView per {icon, label} pair. Up to six items share the screen width
     * evenly; more get a fixed width and the row scrolls.
     */
    public void setupPanel(Activity activity, List<T> items) {
        // Rebuilds the row from scratch, so any existing mark is lost.
        row.removeAllViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: 4 items on a 1080 px screen get 270 px each. 8 items at density 3 get 216 px
        // each, 1728 px in all, so the row scrolls. The max keeps an empty list from dividing by
        // zero.
        int width = items.size() <= MAX_EVEN_ITEMS
                ? metrics.widthPixels / Math.max(items.size(), 1)
                : (int) (FIXED_ITEM_DP * metrics.density);
        for (int i = 0; i < items.size(); i++) {
            // Unchecked: every item must be an Integer[] of {iconRes, labelRes}, or this cast
            // throws.
            Integer[] pair = (Integer[]) items.get(i);
            LabeledImageView item = new LabeledImageView(activity);
            item.setImageAndText(pair[0], pair[1]);
            item.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked here before onItemSelected, so a subclass that does not call super
                    // still shows the pick.
                    markSelected(index);
                    onItemSelected(index);
                }
            });
            row.addView(item);
        }
    }

    /**
     * Subclasses act on the pick; the base only shows the item as selected.
     */
    public void onItemSelected(int index) {
        markSelected(index);
    }

    public void resetSelection() {
        // -1 matches no index, so every mark clears.
        markSelected(-1);
    }

    private void markSelected(int index) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * Hides the overlays open in the top frame; the panel itself stays.
     */
    public void hidePanel() {
        // hide() ends later and does not remove the child, so the count stays steady through this
        // loop. Children that are not panels are left as they are.
        for (int i = 0; i < topFrame.getChildCount(); i++) {
            View child = topFrame.getChildAt(i);
            if (child instanceof OverlayPanel)
                ((OverlayPanel) child).hide();
        }
    }

    /**
     * Turns every icon to the frame's angle, as the editor turns its save and mirror buttons.
     */
    public void onFrameRotate(float angle) {
        for (int i = 0; i < row.getChildCount(); i++) {
            // Turns the icons to the given angle, not by it, so repeated calls with the same angle
            // leave them still.
            row.getChildAt(i).animate().rotation(angle).setDuration(1000L);
        }
    }
}
