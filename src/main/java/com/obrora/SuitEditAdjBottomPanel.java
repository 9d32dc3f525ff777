/*
 * Builds a five-button icon toolbar for a SuitEditorAdjActivity host. Parallel label and image
 * arrays become [image, label] pairs for the inherited icon list. Index 0 opens an AdjustmentView
 * and index 1 opens a FilterPanel in the frame_top container, and both get a null second argument.
 * Indices 2 to 4 call methods on the host activity. dismiss hides the panel and removes the open
 * overlay only when that overlay reports its dismissal.
 */
package com.obrora;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.crop.SuitCropTarget;
import com.beldarex.SuitEditorAdjActivity;
import com.zendebex.AdjustmentView;
import com.zendebex.FilterPanel;
import com.zendebex.IconListPanel;
import com.zendebex.OverlayPanel;
import com.lovelyring.photoframes.R;

import java.util.ArrayList;
import java.util.List;

public class SuitEditAdjBottomPanel extends IconListPanel<Integer[]> {
    private int[] iconImages;
    private int[] iconNames;
    private FrameLayout topFrame;
    private OverlayPanel currentView;
    private Activity activity = null;

    public SuitEditAdjBottomPanel(Context context) {
        super(context);
        init(context);
    }

    public SuitEditAdjBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Position i here, together with iconImages[i], is the index onItemSelected gets when that
        // button is tapped.
        iconNames =  new int[] {R.string.background, R.string.crop_text, R.string.text_erase,
                R.string.stickers_text, R.string.text_text};
        iconImages =  new int[] {R.mipmap.ic_greeting, R.mipmap.ic_crop, R.mipmap.ic_erase,
                R.mipmap.ic_sticker, R.mipmap.ic_text};
        // Without an Activity context, no buttons are built.
        if (context instanceof Activity) {
            setupPanel((Activity)context);
        }
    }

    private void setupPanel(Activity activity) {
        this.activity = activity;
        List<Integer[]> buttonArr = new ArrayList<>();
        for(int i = 0; i < iconNames.length; i++) {
            Integer[] pair = new Integer[]{iconImages[i], iconNames[i]};
            buttonArr.add(pair);
        }
        super.setupPanel(activity, buttonArr);
        topFrame = (FrameLayout) findViewById(R.id.frame_top);
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public boolean dismiss() {
        // Returns false when no overlay is open, and then nothing is hidden.
        if (currentView != null) {
            if (topFrame != null) {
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
        // The previous overlay is removed before a new one is created.
        if (currentView != null) {
            if (topFrame != null)
                topFrame.removeView(currentView);
            currentView = null;
        }
        if (topFrame == null)
            topFrame = (FrameLayout) findViewById(R.id.frame_top);
        switch (index) {
            case 0:
                currentView = new AdjustmentView(activity, null);
                topFrame.addView(currentView);
                break;
            case 1:
                currentView = new FilterPanel(activity, null);
                topFrame.addView(currentView);
                break;
            // Starts an activity for the crop target through the host. The context must be a
            // SuitEditorAdjActivity, or the cast throws.
            case 2:
                ((SuitEditorAdjActivity) activity).launchActivityFor(SuitCropTarget.class);
                return;
            case 3:
                ((SuitEditorAdjActivity) activity).showStickerFragment();
                return;
            // Delegates to the host's noOp and returns without touching topFrame.
            case 4:
                ((SuitEditorAdjActivity) activity).noOp();
                return;
        }
        // Only cases 0 and 1 arrive here with an overlay; it was added to topFrame and is now set
        // to GONE and refreshed.
        if (currentView != null) {
            currentView.setVisibility(View.GONE);
            currentView.refresh();
        }
    }
}
