/*
 * Builds a row of three buttons, Gallery, Camera and Backgrounds, and one shared click listener
 * that picks the action from each button's tag index. Gallery and Camera hand the chosen file path
 * to setBackgroundPicture; Backgrounds only asks the activity to show its picker. The context must
 * be a BaseActivity, and when the suit view is null it must also be a SuitEditorAdjActivity.
 */
package com.zendebex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldarex.SuitEditorAdjActivity;
import com.gallery.activity.GalleryFragment;
import com.lovelyring.photoframes.R;
import com.velrenix.photoframes.activity.BaseActivity;
import com.view.SuitView;

/**
 * Background tools: a picture from the gallery, a photo from the camera, or one of the app's
 * backgrounds. The picture becomes the suit view's background, or, with no suit view (the adjust
 * editor), the work background of SuitEditorAdjActivity.
 */
public class AdjustmentView extends OverlayPanel {

    /**
     * Called back by the activity with the Uri the camera photo was written to.
     */
    public interface CameraCallback {
        void onImageCaptured(Uri uri);
    }

    private static final String[] LABELS = {"Gallery", "Camera", "Backgrounds"};

    private final SuitView suitView;
    private final BaseActivity activity;

    public AdjustmentView(Context context, SuitView suitView) {
        super(context);
        this.suitView = suitView;
        this.activity = (BaseActivity) context;
        LayoutInflater.from(context).inflate(R.layout.panel_scroll_layout, this, true);
        LinearLayout row = (LinearLayout) findViewById(R.id.ln_pn_filter_con);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                metrics.widthPixels / LABELS.length, metrics.heightPixels / 9);
        for (int i = 0; i < LABELS.length; i++) {
            Button button = new Button(context);
            button.setText(LABELS[i]);
            button.setSingleLine(true);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.TRANSPARENT);
            // The tag is the label's index, which clickListener reads back to choose the action.
            button.setTag(i);
            button.setOnClickListener(clickListener);
            row.addView(button, params);
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor attaches it to the buttons.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch ((Integer) v.getTag()) {
                case 0:
                    activity.showGallery(new GalleryFragment.GalleryListener() {
                        @Override
                        public void onImageSelected(String path) {
                            setBackgroundPicture(path);
                        }
                    });
                    break;
                case 1:
                    activity.openCamera(new CameraCallback() {
                        @Override
                        public void onImageCaptured(Uri uri) {
                            // The path part of the Uri is passed on as the picture's file path.
                            setBackgroundPicture(uri.getPath());
                        }
                    });
                    break;
                default:
                    activity.showBackgroundPicker();
                    break;
            }
        }
    };

    private void setBackgroundPicture(String path) {
        // With a suit view the picture becomes its background; without one, the activity loads it
        // as the work picture.
        if (suitView != null) {
            suitView.setSuitViewBackGround(path);
        } else {
            ((SuitEditorAdjActivity) activity).loadBitmap(path);
        }
    }
}
