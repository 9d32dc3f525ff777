/*
 * Builds a horizontal strip of text buttons inside an overlay and launches an editing tool for the
 * button that is tapped. The constructor casts the context to an Activity and picks the button
 * labels according to the activity's type. The click listener reads each button's position from
 * its tag, highlights that button and starts the matching tool. Both recognised host types get the
 * same two entries, freehand cut and square crop. After layout, the strip is scrolled according to
 * selectedIndex.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.beldarex.SquareCropActivity;
import com.beldarex.SuitEditorAdjActivity;
import com.featurecrop.activity.FeatureCutActivity;
import com.velrenix.photoframes.common.AppConstants;
import com.velrenix.photoframes.activity.FrameEditActivity;
import com.lovelyring.photoframes.R;
import com.view.SuitView;

public class FilterPanel extends OverlayPanel {

    private SuitView suitView;
    private LinearLayout buttonContainer;
    private int selectedIndex = 0;
    private Activity activity;

    public FilterPanel(Context context, SuitView suitView) {
        super(context);
        this.suitView = suitView;
        // The context must be an Activity, or this cast throws ClassCastException.
        setActivity((Activity) context);
    }
    protected void populateButtons(final Activity activity, int[] filters) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With attachToRoot set to true, the layout is added as a child of this panel and the
        // panel itself is returned, so the lookups below search this panel's subtree.
        final View rootView = inflater.inflate(R.layout.panel_scroll_layout, this, true);
        final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.hsv_pn_filter);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.ln_pn_filter_con);
        if (buttonContainer != null) {
            // Clearing old buttons keeps a repeated call from adding duplicates.
            buttonContainer.removeAllViews();
            // Example: on a 1920-pixel-tall screen each button is 213 pixels high, since the
            // integer division drops the fraction.
            final int buttonSize = AppConstants.screenHeight / 9; // Uniform button size for all
            int buttonMargin = (int) AppConstants.dpToPx(3);

            FrameLayout.LayoutParams buttonLayoutParams;

            // With three or fewer buttons, the screen width is split evenly; for example, two
            // buttons on a 1080-pixel-wide screen get 540 pixels each. With more buttons, each
            // keeps its natural width and the strip scrolls.
            if(filters.length <= 3) {
                // Calculate button width based on number of buttons
                buttonLayoutParams = new FrameLayout.LayoutParams(
                        AppConstants.screenWidth / filters.length, buttonSize);
            }
            else
            {
                buttonLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, buttonSize);
            }
            // One LayoutParams object is shared by every button, so all of them get the same size
            // and 3 dp side margins.
            buttonLayoutParams.leftMargin = buttonMargin;
            buttonLayoutParams.rightMargin = buttonMargin;

            int color = AppConstants.getThemeColor(activity, R.attr.titleTextColor);

            for (int i = 0; i < filters.length; i++) {
                Button button = new Button(activity);
                button.setSingleLine(true);
                button.setTextColor(color);
                button.setSingleLine(true);
                button.setText(filters[i]);
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setTextColor(Color.WHITE);
                button.setBackgroundColor(Color.TRANSPARENT);
                // The tag stores the button's position, which clickListener reads back to learn
                // which button was tapped.
                button.setTag(i);
                button.setLayoutParams(buttonLayoutParams);
                button.setOnClickListener(clickListener);
                buttonContainer.addView(button);
            }

            // Scroll programmatically after layout is done

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Posting the scroll defers it until the buttons have been laid out. The
                    // offset is selectedIndex times buttonSize times 1.01, truncated; for example,
                    // with 213-pixel buttons and index 1 it scrolls to 215.
                    scrollView.scrollTo((int) (selectedIndex * buttonSize * 1.01f), 0);
                }
            });

        }

        // Marks the initially selected button, index 0 by default, with the theme's primary color.
        highlightButton(selectedIndex);
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
        int[] filters = null;
        // The order of these labels must match the cases in selectButton, where index 0 is
        // freehand cut and index 1 is square crop.
        if(this.activity instanceof FrameEditActivity) {
            filters = new int[]{
                    R.string.freehand_text, R.string.text_Square_Crop,
            };
        }else if(this.activity instanceof SuitEditorAdjActivity) {
            filters = new int[]{
                    R.string.freehand_text, R.string.text_Square_Crop,
            };
        }

        populateButtons(this.activity, filters);
    }
    protected void highlightButton(int index) {

        int color = AppConstants.getThemeColor(getContext(), R.attr.colorPrimary);
        if (buttonContainer.getChildCount() > 0) {
            for (int i = 0; i < buttonContainer.getChildCount(); i++) {
                View child = buttonContainer.getChildAt(i);
                if (child != null) {
                    // Only the button at index gets the primary color and every other button is
                    // reset to transparent, so at most one is highlighted; an out-of-range index
                    // highlights none.
                    if (index == i) {
                        child.setBackgroundColor(color);
                    } else {
                        child.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }
    }

    public void selectButton(int index) {
        // selectedIndex is stored even for an index that has no tool, and it sets the scroll
        // offset the next time populateButtons runs.
        selectedIndex = index;
        // Both hosts map each index to the same tool classes, but each host launches them through
        // its own method.
        if(activity instanceof FrameEditActivity) {
            switch (index) {
                case 0:
                    ((FrameEditActivity) activity).startTool(FeatureCutActivity.class);
                    break;
                case 1:
                    ((FrameEditActivity) activity).startTool(SquareCropActivity.class);
                    break;
                default:
                    break;
            }
        }else if(activity instanceof SuitEditorAdjActivity) {
            switch (index) {
                case 0:
                    ((SuitEditorAdjActivity) activity).launchActivityFor(FeatureCutActivity.class);
                    break;
                case 1:
                    ((SuitEditorAdjActivity) activity).launchActivityFor(SquareCropActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // populateButtons stored an Integer position in each tag, so this unboxing cast holds
            // for those buttons.
            int index = (Integer) v.getTag();
            highlightButton(index);
            selectButton(index);
        }

    };
}
