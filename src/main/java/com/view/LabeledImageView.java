/*
 * A FrameLayout that inflates an image-plus-label layout into itself and shows a picture, a
 * caption, or both. The setData overloads hide the label: INVISIBLE keeps its space, GONE removes
 * it. setName shows the label again. setAssetImage decodes an asset and shrinks wide images before
 * display. setSelected switches between a theme-colour fill and the selector drawable.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenix.photoframes.common.AppConstants;
import com.lovelyring.photoframes.R;

import java.io.InputStream;

/**
 * View - imageview and text
 */
public class LabeledImageView extends FrameLayout {

    private ImageView imageView;
    private TextView textView;

    private static final String TAG = "LabeledImageView";

    public LabeledImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes this view the parent, so the findViewById calls below
     * search the freshly inflated children.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.imageview_textview, this, true);

        imageView = (ImageView) findViewById(R.id.imageview);
        textView = (TextView) findViewById(R.id.textview);

        // Default background; setSelected(false) restores this same drawable.
        setBackgroundResource(R.drawable.btn_selector);
    }

    public void setImageAndText(int imageResId, int textResId) {
        imageView.setImageResource(imageResId);
        textView.setText(textResId);
    }

    public void setName(String name)
    {
        textView.setVisibility(VISIBLE);
        textView.setText(name);
    }

    public void setData(Bitmap bitmap)
    {
        // INVISIBLE hides the label but keeps its layout space, unlike the GONE used by the asset
        // and resource overloads.
        textView.setVisibility(INVISIBLE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
    }

    public void setData(Drawable drawable)
    {
        textView.setVisibility(INVISIBLE);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Images wider than 250 px are scaled to 150 px wide, keeping their aspect ratio: 500x300
     * gives ratio 0.6, so 150x90. The full-size decode is recycled once the scaled copy exists.
     * Any exception, including one from a stream that does not decode, is logged and shown as a
     * toast, and the text is still set afterwards.
     */
    public void setAssetImage(String assetName, String text) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if(bitmap.getWidth() > 250) {
                int size = 150;
                // Multiplying by 1.0f forces float division; integer division would truncate a
                // ratio like 0.6 to 0.
                float ratio = bitmap.getHeight() / ((bitmap.getWidth() * 1.0f));
                int height = (int) (ratio * size);
                Bitmap final_bitmap = Bitmap.createScaledBitmap(bitmap, size, height, true);
                imageView.setImageBitmap(final_bitmap);
                bitmap.recycle();
            }
            else
            {
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e)
        {
            Log.d(TAG, "setData: "+e.getMessage());
            Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        textView.setText(text);
    }

    public void setData(String assetName)
    {
        textView.setVisibility(GONE);
        setAssetImage(assetName, "");
    }

    public void setData(int resId)
    {
        textView.setVisibility(GONE);
        imageView.setImageResource(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            // When selected, the background becomes a plain fill of the theme's colorPrimary
            // instead of the selector drawable.
            setBackgroundColor(AppConstants.getThemeColor(getContext(), R.attr.colorPrimary));
        } else {
            setBackgroundResource(R.drawable.btn_selector);
        }
    }
}
