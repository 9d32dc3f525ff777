/*
 * Builds a six-button template toolbar that tracks the active button in selectedIndex, where -1
 * means none. Index 0 opens a TextToolPanel and index 4 opens a brush PhotoPicker in the frame_top
 * container. Indices 1, 2, 3 and 5 call methods on the hosting PhotoFrameActivity and reset
 * selectedIndex so they can be tapped again. dismiss first lets the open overlay handle the
 * request and only then hides the panel.
 */
package com.obrora;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velrenix.photoframes.activity.PhotoFrameActivity;
import com.zendebex.IconListPanel;
import com.zendebex.OverlayPanel;
import com.zendebex.PhotoPicker;
import com.calnodor.TextToolPanel;
import com.lovelyring.photoframes.R;

import java.util.ArrayList;
import java.util.List;

public class TemplatePanel extends IconListPanel<Integer[]> {
    private OverlayPanel currentView;
    private FrameLayout topFrame;
    private int[] labels;
    private int[] iconImages;
    /**
     * Index of the button whose overlay is showing, or -1. A repeat tap on the same index is
     * ignored.
     */
    private int selectedIndex;

    public TemplatePanel(Context context) {
        super(context);
        init(context);
    }

    public TemplatePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        selectedIndex = -1;
        labels = new int[] {R.string.text_text, R.string.symbol, R.string.photo, R.string.greeting, R.string.magic_brush, R.string.stickers_text};
        iconImages =  new int[] {R.mipmap.ic_text, R.mipmap.symbol, R.mipmap.head, R.mipmap.ic_greeting, R.mipmap.magic_brush, R.mipmap.ic_sticker};
        currentView = null;
        if (context instanceof Activity)
            setupPanel((Activity)context);
    }

    private void setupPanel(Activity activity) {
        List<Integer[]> buttonArr = new ArrayList<>();
        for(int i = 0; i < labels.length; i++) {
            Integer[] pair = new Integer[]{iconImages[i], labels[i]};
            buttonArr.add(pair);
        }
        super.setupPanel(activity, buttonArr);
        topFrame = (FrameLayout) findViewById(R.id.frame_top);
    }

    @Override
    public boolean dismiss() {
        // Cleared first so that any button, including the last one chosen, can be selected again
        // after a dismiss.
        selectedIndex = -1;
        if (currentView != null) {
            // If the overlay handles the dismissal itself, the panel is not hidden and the call
            // still returns true.
            if (currentView.dismiss()) {
                return true;
            }
            if (topFrame != null) {
                currentView.setDismissListener(new OverlayPanel.DismissListener() {
                    @Override
                    public void onDismiss() {
                        topFrame.removeView(currentView);
                        currentView = null;
                        selectedIndex = -1;
                    }
                });
            }
            hidePanel();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(int index) {
        // selecting the already selected item does nothing
        if (selectedIndex == index)
            return;
        selectedIndex = index;
        Activity activity = null;
        if (getContext() instanceof Activity)
            activity = (Activity) getContext();
        // Only one overlay is kept at a time: the old one leaves topFrame before the switch runs.
        if (currentView != null) {
            if (topFrame != null)
                topFrame.removeView(currentView);
            currentView = null;
        }
        if (topFrame == null)
            topFrame = (FrameLayout) findViewById(R.id.frame_top);
        switch (index) {
            case 0:
                currentView = new TextToolPanel(activity);
                ((TextToolPanel) currentView).setActivity(activity);
                topFrame.addView(currentView);
                break;
            // Action buttons reset selectedIndex to -1. These two break with currentView null, so
            // the hide-and-refresh step below is skipped.
            case 1:
                ((PhotoFrameActivity) activity).showSymbols();
                this.selectedIndex = -1;
                break;
            case 2:
                ((PhotoFrameActivity) activity).showPhotos();
                selectedIndex = -1;
                break;
            case 3:
                ((PhotoFrameActivity) activity).showGreetings();
                this.selectedIndex = -1;
                return;
            case 4:
                // The object returned by setOnPickListener on the created picker becomes the
                // overlay added below. The pick listener's own index parameter shadows the button
                // index and is what selectBrush receives.
                currentView = PhotoPicker.create(activity).setOnPickListener(new PhotoPicker.OnPickListener() {
                    @Override
                    public void onPick(int index) {
                        ((PhotoFrameActivity)getContext()).selectBrush(index);
                    }
                });
                topFrame.addView(currentView);
                break;
            case 5:
                ((PhotoFrameActivity) activity).showStickers();
                selectedIndex = -1;
                return;
        }
        // Runs for cases 0 and 4, where a new overlay was added; it starts GONE and is refreshed.
        // For example, tapping index 0 twice opens the text tool once, because the second tap
        // returns at the selectedIndex check.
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
