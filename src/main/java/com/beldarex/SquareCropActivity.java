/*
 * Shows the bitmap held by ImageHolder in a CropImageView so the user can crop it. Done stores the
 * cropped bitmap back into the same ImageHolder and finishes with RESULT_OK. The back button and
 * the system back both finish with RESULT_CANCELED, which leaves the holder's bitmap as the caller
 * set it.
 */
package com.beldarex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crop.ImageHolder;
import com.velrenix.photoframes.activity.BaseActivity;
import com.velrenix.photoframes.common.AdUtils;
import com.lovelyring.photoframes.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class SquareCropActivity extends BaseActivity {

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_crop_activity);
        AdUtils.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));

        RelativeLayout back = (RelativeLayout) findViewById(R.id.back_filter_activity);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        RelativeLayout done = (RelativeLayout) findViewById(R.id.done_filter_activity);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cropView is assigned later in onCreate, but a click can only arrive after
                // onCreate has returned, so it is set by then.
                Bitmap bitmap = cropView.getCroppedImage();
                ImageHolder.getInstance().setBitmap(bitmap);
                setResult(RESULT_OK);
                finish();
            }
        });

        cropView = (CropImageView) findViewById(R.id.cropImageView);

        // Reads the bitmap that the launching screen stored in ImageHolder before it started this
        // activity.
        cropView.setImageBitmap(ImageHolder.getInstance().getBitmap());
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
