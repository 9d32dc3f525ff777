package com.velrenix.photoframes.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallery.activity.GalleryFragment;
import com.gallery.util.ImageLoader;
import com.lovelyring.photoframes.R;
import com.obrora.TemplatePanel;
import com.stickers.StickersFragment;
import com.valnoro.BrushManager;
import com.valnoro.MagicBrushView;
import com.velrenix.photoframes.common.BackgroundFragment;
import com.velrenix.photoframes.common.PermissionChecker;
import com.velrenix.photoframes.common.TextFragment;
import com.view.StickerView;

/**
 * Photo frame editor: a photo, a magic brush layer and stickers over a work background, driven by
 * the template bar.
 */
public class PhotoFrameActivity extends BaseActivity {

    private FrameLayout workView;
    private ImageView photoView;
    private MagicBrushView brushView;
    private TemplatePanel templatePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_frame_activity);
        workView = (FrameLayout) findViewById(R.id.frame_work_view);
        photoView = (ImageView) findViewById(R.id.frame_photo);
        brushView = (MagicBrushView) findViewById(R.id.magic_brush_view);
        attachStickerView((StickerView) findViewById(R.id.sticker_view_bear));
        templatePanel = (TemplatePanel) findViewById(R.id.panel_bottommenu);
        findViewById(R.id.ib_frame_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionChecker.checkPermission(PhotoFrameActivity.this, 0)) {
                    onSaveBitmap(workView);
                }
            }
        });
    }

    public void showSymbols() {
        showFragment(new TextFragment());
    }

    public void showPhotos() {
        showGallery(new GalleryFragment.GalleryListener() {
            @Override
            public void onImageSelected(String path) {
                ImageLoader.loadBitmap(path, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        photoView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    public void showGreetings() {
        showFragment(BackgroundFragment.newInstance(new BackgroundFragment.BackgroundListener() {
            @Override
            public void onBackgroundSelected(String path) {
                ImageLoader.loadBitmap(path, new ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        workView.setBackground(new BitmapDrawable(getResources(), bitmap));
                    }
                });
            }
        }));
    }

    /**
     * Paints with the brush at that index of BrushManager on the magic brush layer.
     */
    public void selectBrush(int index) {
        brushView.setBrush(BrushManager.getInstance(this).getBrush(index));
    }

    public void showStickers() {
        showFragment(new StickersFragment());
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("text");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } else if (!templatePanel.dismiss()) {
            super.onBackPressed();
        }
    }
}
