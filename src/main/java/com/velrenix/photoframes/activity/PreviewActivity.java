package com.velrenix.photoframes.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.gallery.util.ImageLoader;
import com.lovelyring.photoframes.R;
import com.velrenix.photoframes.common.AppConstants;

import java.io.File;

/**
 * Shows the picture at the IMG_PATH extra.
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Uri uri = Uri.fromFile(new File(getIntent().getStringExtra("IMG_PATH")));
        ImageView imageView = (ImageView) findViewById(R.id.preview_image);
        imageView.setImageBitmap(ImageLoader.getInstance().decodeBitmap(this, uri, AppConstants.bitmapWidth, AppConstants.bitmapHeight));
    }
}
