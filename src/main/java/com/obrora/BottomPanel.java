/*
 * Builds a five-button icon toolbar. init fills parallel label and image resource arrays,
 * setupPanel zips them into [image, label] pairs for the inherited icon list, and onItemSelected
 * maps each tapped index to an action. Indices 0, 1 and 4 place an overlay panel into the
 * frame_top container and keep it in currentView. Indices 2 and 3 instead call methods on the
 * hosting FrameEditActivity. dismiss hides the panel and leaves removing the overlay to that
 * overlay's dismiss callback.
 */
package com.obrora;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velrenix.photoframes.activity.FrameEditActivity;
import com.zendebex.FilterPanel;
import com.zendebex.IconListPanel;
import com.zendebex.OverlayPanel;
import com.zendebex.SuitPanel;
import com.calnodor.TextToolPanel;
import com.lovelyring.photoframes.R;
import com.view.SuitView;

import java.util.ArrayList;
import java.util.List;

public class BottomPanel extends IconListPanel<Integer[]> {
    public interface PanelListener {
        void onPanelChanged(boolean show);
    }

    /**
     * Label string resources: element i pairs with iconImages[i], and its position is the index
     * onItemSelected receives when that button is tapped.
     */
    private int[] iconNames;
    private OverlayPanel currentView;
    private SuitView suitView;
    private FrameLayout topFrame;
    private int[] iconImages;
    /**
     * Receives onPanelChanged(true) at the start of every dismiss call; while it is null, nothing
     * is notified.
     */
    private PanelListener listener;
    private Activity activity = null;

    public BottomPanel(Context context) {
        super(context);
        init(context);
    }

    public BottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BottomPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setSuitView(SuitView suitView) {
        this.suitView = suitView;
    }

    private void init(Context context) {
        iconNames =  new int[] {R.string.suits_text, R.string.crop_text, R.string.symbol, R.string.stickers_text, R.string.text_text};
        iconImages =  new int[] {R.mipmap.ic_frame, R.mipmap.ic_crop, R.mipmap.symbol, R.mipmap.ic_sticker, R.mipmap.ic_text};
        // The button list is only built when the context is an Activity; with any other context no
        // buttons are set up here.
        if (context instanceof Activity)
            setupPanel((Activity)context);
    }

    private void setupPanel(Activity activity) {
        this.activity = activity;
        List<Integer[]> buttonArr = new ArrayList<>();
        // The loop runs over iconNames.length, so iconImages must be at least as long or indexing
        // throws. For example, five names give five pairs, the first being {ic_frame, suits_text}.
        for(int i = 0; i < iconNames.length; i++) {
            Integer[] pair = new Integer[]{iconImages[i], iconNames[i]};
            buttonArr.add(pair);
        }
        super.setupPanel(activity, buttonArr);
        topFrame = (FrameLayout) findViewById(R.id.frame_top);
    }

    /**
     * Replaces the labels only; the buttons are built from this array in setupPanel, which runs
     * from init during construction.
     */
    public void setIconName(int[] iconNames) {
        this.iconNames = iconNames;
    }

    public void setIconImage(int[] iconImages) {
        this.iconImages = iconImages;
    }

    @Override
    public boolean dismiss() {
        if (listener != null)
            listener.onPanelChanged(true);
        if (currentView != null) {
            if (topFrame != null) {
                // Removal from topFrame waits for the overlay's own dismiss callback instead of
                // happening here.
                currentView.setDismissListener(new OverlayPanel.DismissListener() {
                    @Override
                    public void onDismiss() {
                        topFrame.removeView(currentView);
                        currentView = null;
                    }
                });
            }
            hidePanel();
            return true;
        }
        else
            return false;
    }

    @Override
    public void onItemSelected(int index) {
        Activity activity = null;
        if (getContext() instanceof Activity)
            activity = (Activity) getContext();
        // The previous overlay is dropped first, so at most one sits in topFrame.
        if (currentView != null) {
            if (topFrame != null)
                topFrame.removeView(currentView);
            currentView = null;
        }
        if (topFrame == null)
            topFrame = (FrameLayout) findViewById(R.id.frame_top);
        switch (index) {
            case 0:
                currentView = new SuitPanel(activity, suitView);
                topFrame.addView(currentView);
                break;
            case 1:
                currentView = new FilterPanel(activity, suitView);
                topFrame.addView(currentView);
                break;
            // Needs the context to be a FrameEditActivity, or the cast throws. The early return
            // leaves currentView null.
            case 2:
                ((FrameEditActivity) activity).showTextFragment();
                return;
            case 3:
                ((FrameEditActivity) activity).showStickers();
                return;
            // Returns right after adding the panel, so the text tool panel skips the
            // hide-and-refresh step below.
            case 4:
                    currentView = new TextToolPanel(activity);
                    ((TextToolPanel) currentView).setActivity(activity);
                    topFrame.addView(currentView);
                return;
        }
        // Reached by cases 0 and 1, or by an index outside 0 to 4, which leaves currentView null.
        // A newly added overlay is set to GONE and then refreshed.
        if (currentView != null) {
            currentView.setVisibility(View.GONE);
            currentView.refresh();
        }
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

}
