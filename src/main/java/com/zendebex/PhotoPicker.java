/*
 * Builds a row with one icon for each entry of BaseActivity.brushIcons, followed by a Settings
 * button that opens BrushSettingDialog. Tapping an icon highlights it in the theme's primary
 * colour and passes its index to the listener set through setOnPickListener. Instances come only
 * from create().
 */
package com.zendebex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lovelyring.photoframes.R;
import com.valnoro.BrushSettingDialog;
import com.velrenix.photoframes.activity.BaseActivity;
import com.velrenix.photoframes.common.AppConstants;

/**
 * A row of the magic brushes (BaseActivity.brushIcons) and a settings button. A tap marks the
 * brush and hands its index to the listener.
 */
public class PhotoPicker extends OverlayPanel {

    public interface OnPickListener {
        void onPick(int index);
    }

    private OnPickListener pickListener;
    private LinearLayout row;

    public static PhotoPicker create(Activity activity) {
        return new PhotoPicker(activity);
    }

    private PhotoPicker(final Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.panel_scroll_layout, this, true);
        row = (LinearLayout) findViewById(R.id.ln_pn_filter_con);
        // Icons are square, a ninth of the screen height, with an eighth of that as padding: a
        // 1920 px screen gives 213 px cells and 26 px padding.
        int size = getResources().getDisplayMetrics().heightPixels / 9;
        int padding = size / 8;
        for (int i = 0; i < BaseActivity.brushIcons.length; i++) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(BaseActivity.brushIcons[i]);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setPadding(padding, padding, padding, padding);
            final int index = i;
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    markSelected(index);
                    // With no listener set, a tap only changes the highlight.
                    if (pickListener != null)
                        pickListener.onPick(index);
                }
            });
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        Button settings = new Button(activity);
        settings.setText("Settings");
        settings.setTypeface(Typeface.DEFAULT_BOLD);
        settings.setTextColor(Color.WHITE);
        settings.setBackgroundColor(Color.TRANSPARENT);
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new BrushSettingDialog(activity, R.style.AppTheme).show();
            }
        });
        // Added after the icons, so children 0 to brushIcons.length-1 are exactly the brush icons.
        row.addView(settings, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size));
    }

    /**
     * Returns this so that create(activity).setOnPickListener(...) can be chained.
     */
    public PhotoPicker setOnPickListener(OnPickListener listener) {
        this.pickListener = listener;
        return this;
    }

    private void markSelected(int index) {
        // Loops only over the brush count, so the Settings button after the icons keeps its look.
        // The picked icon gets the theme colour and every other icon a transparent background.
        int color = AppConstants.getThemeColor(getContext(), R.attr.colorPrimary);
        for (int i = 0; i < BaseActivity.brushIcons.length; i++) {
            View icon = row.getChildAt(i);
            icon.setSelected(i == index);
            icon.setBackgroundColor(i == index ? color : Color.TRANSPARENT);
        }
    }
}
