package com.velrenix.photoframes.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.calnodor.TextInputFragment;
import com.gallery.activity.GalleryFragment;
import com.lovelyring.photoframes.R;
import com.stickers.StickersFragment;
import com.velrenix.photoframes.common.AdUtils;
import com.velrenix.photoframes.common.AppConstants;
import com.velrenix.photoframes.common.FileUtils;
import com.velrenix.photoframes.common.TextFragment;
import com.view.StickerView;
import com.zendebex.AdjustmentView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Base of every screen: screen size, app folders, saving, and the text tools that act on the
 * selected text sticker of the sticker view the editor attaches.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * One icon per brush of BrushManager, in the same order.
     */
    public static int[] brushIcons = new int[]{R.mipmap.brush_1, R.mipmap.brush_2, R.mipmap.brush_3};

    private StickerView stickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppConstants.screenWidth = metrics.widthPixels;
        AppConstants.screenHeight = metrics.heightPixels;
    }

    /**
     * Makes the app folder when missing; "creation" holds saved pictures, "suits" downloaded suits.
     */
    public String getFolderPath(String name) {
        return FileUtils.getAppFolder(this, name).getAbsolutePath();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Safe to repeat: the view is only kept, so later calls with the same view change nothing.
     */
    public void attachStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    public StickerView getStickerView() {
        return stickerView;
    }

    /**
     * Draws the view, without the selected sticker's outline, into a PNG in the creation folder, adds it
     * to MediaStore and opens the preview.
     */
    public void onSaveBitmap(View view) {
        stickerView.clearSelection();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(getFolderPath("creation"), "IMG_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            bitmap.recycle();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Toast.makeText(this, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, PreviewActivity.class).putExtra("IMG_PATH", file.getAbsolutePath()));
    }

    /**
     * Adds the fragment over the work area with the tag that back handling looks for.
     */
    protected void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.rel_content, fragment, "text").commit();
    }

    public void addNewText() {
        TextInputFragment fragment = new TextInputFragment();
        fragment.setTextConfirmedListener(new TextInputFragment.OnTextConfirmedListener() {
            @Override
            public void onTextConfirmed(String text) {
                // An empty field adds no sticker.
                if (text.trim().length() > 0) {
                    stickerView.addText(text);
                }
            }
        });
        fragment.show(getSupportFragmentManager(), "addtext");
    }

    public void showCreativeOptions() {
        showFragment(new TextFragment());
    }

    /**
     * The selected text sticker, or null after telling the user to select one.
     */
    private StickerView.TextSticker selectedText() {
        StickerView.TextSticker text = stickerView == null ? null : stickerView.getSelectedText();
        if (text == null) {
            Toast.makeText(this, "Select a text first", Toast.LENGTH_SHORT).show();
        }
        return text;
    }

    public void toggleBold() {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            text.setBold(!text.isBold());
            stickerView.invalidate();
        }
    }

    public void toggleItalic() {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            text.setItalic(!text.isItalic());
            stickerView.invalidate();
        }
    }

    public void toggleUnderline() {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            text.setUnderline(!text.isUnderline());
            stickerView.invalidate();
        }
    }

    public void setAlignment(Layout.Alignment alignment) {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            text.setAlignment(alignment);
            stickerView.invalidate();
        }
    }

    public void showTextColorPicker() {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            new AmbilWarnaDialog(this, text.getColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                    // The text keeps its colour.
                }

                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    setTextColor(color);
                }
            }).show();
        }
    }

    public void setTextColor(int color) {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            text.setColor(color);
            stickerView.invalidate();
        }
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            text.setShadow(radius, dx, dy, color);
            stickerView.invalidate();
        }
    }

    public void setTextSize(float size) {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            text.setTextSize(size);
            stickerView.invalidate();
        }
    }

    /**
     * Position in R.array.font_families, one of the machine's font families.
     */
    public void selectStyle(int position) {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            String[] families = getResources().getStringArray(R.array.font_families);
            text.setTypeface(Typeface.create(families[position], Typeface.NORMAL));
            stickerView.invalidate();
        }
    }

    /**
     * A null text keeps the current text; a null texture keeps the current paint.
     */
    public void applyText(String newText, File texture) {
        StickerView.TextSticker text = selectedText();
        if (text != null) {
            if (newText != null) {
                text.setText(newText);
            }
            if (texture != null) {
                text.setTexture(BitmapFactory.decodeFile(texture.getAbsolutePath()));
            }
            stickerView.invalidate();
        }
    }

    /**
     * Hook for a picked suit that needs its own tool; the editors override it.
     */
    protected void onSuitPicked(String suit) {
    }

    public void showRewardDialog(boolean first, final StickersFragment.RewardCallback callback) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.RewardedVideo_watch_title)
                .setMessage(R.string.rewarded_video_mesage)
                .setCancelable(true)
                .setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AdUtils.requestRewardedVideo(BaseActivity.this, callback);
                    }
                })
                .setNegativeButton(R.string.no_text, null)
                .create().show();
    }

    /**
     * Hook for AdjustmentView's Backgrounds button; the editors that host it override it.
     */
    public void showBackgroundPicker() {
    }

    public void showGallery(GalleryFragment.GalleryListener listener) {
        showFragment(GalleryFragment.newInstance(listener));
    }

    /**
     * Hook for AdjustmentView's Camera button; the editors that host it override it.
     */
    public void openCamera(AdjustmentView.CameraCallback callback) {
    }
}
