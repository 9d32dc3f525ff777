package com.velrenix.photoframes.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.beldarex.BitmapHolder;
import com.beldarex.SuitEditorAdjActivity;
import com.gallery.activity.ImageSelectAcivity;
import com.gallery.util.ImageLoader;
import com.lovelyring.photoframes.R;
import com.velrenix.photoframes.common.AppConstants;

/**
 * Start screen: the suit editor and the adjust editor open on a picked picture, the photo frame
 * editor and the saved pictures open at once.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int PICK_FOR_SUIT = 1;
    private static final int PICK_FOR_ADJUST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_suit_editor).setOnClickListener(this);
        findViewById(R.id.btn_adjust_editor).setOnClickListener(this);
        findViewById(R.id.btn_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_my_pictures).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_suit_editor) {
            startActivityForResult(new Intent(this, ImageSelectAcivity.class), PICK_FOR_SUIT);
        } else if (id == R.id.btn_adjust_editor) {
            startActivityForResult(new Intent(this, ImageSelectAcivity.class), PICK_FOR_ADJUST);
        } else if (id == R.id.btn_photo_frame) {
            startActivity(new Intent(this, PhotoFrameActivity.class));
        } else if (id == R.id.btn_my_pictures) {
            startActivity(new Intent(this, FolderActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        if (requestCode == PICK_FOR_SUIT) {
            startActivity(new Intent(this, FrameEditActivity.class).setData(uri));
        } else if (requestCode == PICK_FOR_ADJUST) {
            BitmapHolder.getInstance().setBitmap(ImageLoader.getInstance().decodeBitmap(this, uri, AppConstants.bitmapWidth, AppConstants.bitmapHeight));
            startActivity(new Intent(this, SuitEditorAdjActivity.class));
        }
    }
}
