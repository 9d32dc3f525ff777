/*
 * Hosts the frame editor built around a SuitView: it loads an input picture and a suit, and runs
 * editing tools whose results it writes back into the view. Pictures come from the launching
 * intent, a gallery picker, the camera or the image cropper, and are decoded off the UI thread by
 * loadBitmap. Each tool gets the view's current bitmap through a shared static holder and is
 * started with its own request code. onActivityResult reads the same holder back for that code and
 * sets the view's input bitmap. Overlay fragments are all added under the tag "text", which is how
 * onBackPressed finds and removes them.
 */
package com.velrenix.photoframes.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendebex.AdjustmentView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crop.CropResultHolder;
import com.crop.ImageHolder;
import com.crop.SuitCropActivity;
import com.crop.SuitCropTarget;
import com.cutpaste.ui.CutPasteActivity;
import com.cutpaste.util.CutPasteResultHolder;
import com.draw.ui.DrawActivity;
import com.draw.util.DrawResultHolder;
import com.beldarex.BitmapHolder;
import com.beldarex.SquareCropActivity;
import com.featurecrop.activity.FeatureCutActivity;
import com.velrenix.photoframes.common.AdUtils;
import com.velrenix.photoframes.common.AppConstants;
import com.velrenix.photoframes.common.BackgroundFragment;
import com.velrenix.photoframes.common.PermissionChecker;
import com.velrenix.photoframes.common.SuitListFragment;
import com.velrenix.photoframes.common.TextFragment;
import com.gallery.activity.GalleryFragment;
import com.gallery.activity.ImageSelectAcivity;
import com.gallery.util.ImageLoader;
import com.lovelyring.photoframes.R;
import com.stickers.StickersFragment;
import com.theartofdev.edmodo.cropper.CropImage;
import com.view.SuitView;
import com.obrora.BottomPanel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FrameEditActivity extends BaseActivity {
    private SuitView suitView;
    ImageView galleryButton;
    private ImageButton mirrorButton, saveButton;
    private Bitmap inputBitmap;
    String cameraPath;
    private BottomPanel bottomPanel;
    private AlertDialog alertDialog;
    private AdjustmentView.CameraCallback cameraCallback;
    private ProgressDialog progressDialog;
    /**
     * Set to 0 here and never changed in this class.
     */
    int mode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);
        // Restores the camera output path so a capture can still be read back after the activity
        // has been recreated.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        AdUtils.requestRewardedVideo(this, null);
        AdUtils.showBanner(this,(LinearLayout) findViewById(R.id.adConatiner) );
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        bottomPanel = (BottomPanel) findViewById(R.id.panel_bottommenu);
        suitView = (SuitView) findViewById(R.id.suitView);
        bottomPanel.setSuitView(suitView);
        attachStickerView(suitView.getStickerView());
        mirrorButton = (ImageButton) findViewById(R.id.ib_col_flipX);
        mirrorButton.setVisibility(View.VISIBLE);
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suitView.applyEffect();
            }
        });
        galleryButton = (ImageView) findViewById(R.id.ib_col_flipY);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(FrameEditActivity.this, ImageSelectAcivity.class);
                startActivityForResult(galleryIntent, 5);

            }
        });
        saveButton = (ImageButton) findViewById(R.id.ib_col_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionChecker.checkPermission(FrameEditActivity.this, 0)) {
                    onSaveBitmap(suitView.getView());
                }
            }
        });

        suitView.setFrameRotateListener(new SuitView.FrameRotateListener() {
            @Override
            public void onRotate(float rotation) {
                bottomPanel.onFrameRotate(rotation);
                // Turns the save and mirror buttons to the frame's rotation over one second, so
                // they stay upright relative to the frame.
                saveButton.animate().rotation(rotation).setDuration(1000L);
                mirrorButton.animate().rotation(rotation).setDuration(1000L);
            }
        });

        // The uncropped picture is loaded at once while the cropper opens; a successful crop later
        // loads its result over it through the crop branch in onActivityResult.
        if (getIntent() != null && getIntent().getData() != null) {
            loadBitmap(getIntent().getData());
            startCrop(getIntent().getData());
        }
        // Runs whether or not a picture was passed in, so the editor always starts with the first
        // bundled suit.
        loadDefaultSuit();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!");
        builder.setMessage("Are you sure to go back?");
        builder.setCancelable(true);
        // The labels are swapped against the button roles: the positive button, "No", only
        // dismisses, and the neutral button, "Yes", finishes the activity.
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNeutralButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FrameEditActivity.this.finish();
            }
        });
       alertDialog = builder.create();
    }

    private void startCrop(Uri imageUri) {
       CropImage.activity(imageUri).start(this);
    }

    /**
     * Decodes on a plain worker thread, then hands the bitmap to the view on the UI thread. The
     * old bitmap is recycled first to free memory before the new decode; the view draws its own
     * copy. Loads run one at a time under the activity's lock, and the hand-over takes the same
     * lock, so no load recycles the bitmap while the view copies it.
     */
    private void loadBitmap(final Uri imageUri) {
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (FrameEditActivity.this) {
                if (FrameEditActivity.this.inputBitmap != null && !inputBitmap.isRecycled()) {

                    FrameEditActivity.this.inputBitmap.recycle();
                }
                FrameEditActivity.this.inputBitmap = null;
                System.gc();
                inputBitmap = ImageLoader.getInstance().decodeBitmap(FrameEditActivity.this, imageUri, AppConstants.bitmapWidth, AppConstants.bitmapHeight);
                if (inputBitmap != null) {
                    // Posted on the view, so it runs once the view is laid out: the picture is
                    // centred on the view's width.
                    suitView.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (FrameEditActivity.this) {
                            if (!FrameEditActivity.this.isFinishing() && inputBitmap != null) {
                                suitView.setSuitInputBitmap(inputBitmap);
                            }
                            }
                        }
                    });

                }
                }
            }
        };
        new Thread(loadRunnable).start();
    }


    /**
     * Uses the first entry under the suits asset folder; if that folder is empty, suits[0] throws
     * ArrayIndexOutOfBoundsException, which the IOException catch does not handle.
     */
    private void loadDefaultSuit() {
        AssetManager assetManager = getAssets();
        try {
            String[] suits = assetManager.list("suits");
            String suit = suits[0];
            suitView.loadFromAssets("suits/" + suit);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the view's current input bitmap to the holder that the chosen tool reads, then starts
     * that tool under the request code that onActivityResult maps back: cut-paste 1, draw 3,
     * feature cut 4, suit crop 7, square crop 2. A class matching no branch does nothing.
     */
    public void startTool(Class<?> clazz) {
        if (clazz == CutPasteActivity.class) {
            //launch CutPaste tool
            CutPasteResultHolder.setBitmap(suitView.inputBitmap);
            Intent intent = new Intent(this, clazz);
            startActivityForResult(intent, 1);
        }else if (clazz == DrawActivity.class) {

            DrawResultHolder.setBitmap(suitView.inputBitmap);
            Intent intent = new Intent(this, clazz);
            startActivityForResult(intent, 3);
        }else if (clazz == FeatureCutActivity.class) {

            ImageHolder.getInstance().setBitmap(suitView.inputBitmap);
            Intent intent = new Intent(this, clazz);
            startActivityForResult(intent, 4);
        }else if (clazz == SuitCropTarget.class) {
            //launch crop tool
            CropResultHolder.sourceBitmap=(suitView.sourceBitmap);
            CropResultHolder.inputBitmap=(suitView.inputBitmap);
            ImageHolder.getInstance().setBitmap(suitView.inputBitmap);
            Intent intent = new Intent(this, SuitCropActivity.class);
            startActivityForResult(intent, 7);
        }else if (clazz == SquareCropActivity.class) {

            ImageHolder.getInstance().setBitmap(suitView.inputBitmap);
            Intent intent = new Intent(this, clazz);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onSuitPicked(final String suit) {
        // Only suit names containing "formationfilter" act here; any other pick is ignored.
        if (suit.contains("formationfilter")) {
            launchFilterActivity();
        }
    }

    private void launchFilterActivity() {

        try {
            Intent i = new Intent();
            // Builds an explicit intent for the filter screen by full class name inside this app's
            // own package; a missing class or other failure lands in the catch, which logs the
            // stack trace and the package code path and shows a short toast.
            i.setClassName((this).createPackageContext(this.getPackageName(), 0).getPackageName(),"com.formation.filter.activity.FilterActivity");
            this.startActivityForResult(i, 0);

        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.d("FrameEditActivity",errors.toString());
            Log.d("FrameEditActivity",getBaseContext().getPackageCodePath());
            Toast.makeText(this, "Error Launching", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Overlays are all added under the tag "text", so each back press removes the one the
        // manager finds, and the top bar is shown again.
        Fragment f = getSupportFragmentManager().findFragmentByTag("text");
        if (f != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(f)
                    .commit();
            findViewById(R.id.top_bar_ac).setVisibility(View.VISIBLE);
            return;
        } else if (!bottomPanel.dismiss()) {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                else {
                    alertDialog.show();
                }
            }
        }

    }

    @Override
    public void showRewardDialog(boolean show, final StickersFragment.RewardCallback rewardCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.RewardedVideo_watch_title);
        builder.setMessage(R.string.rewarded_video_mesage);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Requests the rewarded video only after the user agrees, passing the callback on
                // so the sticker fragment can learn the outcome.
                AdUtils.requestRewardedVideo(FrameEditActivity.this, rewardCallback);
            }
        }).setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes: 0 filter, 1 cut-paste, 2 square crop, 3 draw, 4 feature cut, 5 gallery
    // picker, 6 camera, 7 suit crop. Tool results come back through the same static holders that
    // startTool filled, not through the intent.
    switch (requestCode) {
        case 0:
            if (resultCode == RESULT_OK) {
                // extractBitmap is used here rather than a getter; a null result leaves the
                // current picture in place.
                Bitmap im = BitmapHolder.getInstance().extractBitmap();
                if (im != null) {
                    suitView.setSuitInputBitmap(im);
                }
            } else Toast.makeText(this, "you have canceled", Toast.LENGTH_SHORT).show();
            break;
        case 1://cutpasteActivity

            if (resultCode == RESULT_OK) {
                Bitmap input = CutPasteResultHolder.getBitmap();
                suitView.setSuitInputBitmap(input);

            } else {
                Toast.makeText(this, "you have canceled", Toast.LENGTH_SHORT).show();
            }
            break;

        case 2://square crop

            if (resultCode == RESULT_OK) {
                Bitmap crop = ImageHolder.getInstance().getBitmap();


                suitView.setSuitInputBitmap(crop);
            }
            break;

        case 3://drawActivity
            if (resultCode == RESULT_OK) {
                Bitmap draw = DrawResultHolder.getBitmap();
                suitView.setSuitInputBitmap(draw);

            } else {
                Toast.makeText(this, "you have canceled", Toast.LENGTH_SHORT).show();
            }
            break;
        case 4://featureCutActivity

            if (resultCode == RESULT_OK) {
                Bitmap input = ImageHolder.getInstance().getBitmap();
                // Feature cut results go through a separate setter on the view rather than
                // setSuitInputBitmap.
                suitView.setSuitInputBitmapOnFeatureCrop(input);

            } else {
                Toast.makeText(this, "you have canceled", Toast.LENGTH_SHORT).show();
            }
            break;
        case 5://image picker
            // Only a picker result that carries a Uri is decoded, through the same worker-thread
            // loader used for the launching intent.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                loadBitmap(data.getData());
            }
            break;

        case 6: //camera intent
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // cameraPath was set in openCamera, and kept in the saved state when the
                    // activity is recreated meanwhile.
                    Uri imageUri = Uri.fromFile(new File(cameraPath));

                    if(this.cameraCallback!=null) {
                        // The captured file is passed to whoever opened the camera, not loaded
                        // here; with no stored callback the capture is ignored.
                        this.cameraCallback.onImageCaptured(imageUri);
                    }
                }
                else{

                    Toast.makeText(this,"RESULT!=RESULT_OK", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){

            }

            break;

        case 7://crop tool
            if (resultCode == RESULT_OK) {
                Bitmap crop = ImageHolder.getInstance().getBitmap();
                suitView.setSuitInputBitmap(crop);
            }
            break;

            default:
                break;
    }

    // Checked after the switch, separately from the codes above. A successful crop is decoded from
    // its result Uri, and an error shows the library's message. A cancel does nothing, and any
    // exception while reading the result shows a generic toast.
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
        try {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                loadBitmap(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Could not crop: " + result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Could not crop the picture", Toast.LENGTH_SHORT).show();
        }
    }
}

    /**
     * Adds the text fragment over the content area under the "text" tag, so a back press removes
     * it.
     */
    public void showTextFragment() {
        TextFragment f = new TextFragment();
        getSupportFragmentManager().
                beginTransaction().add(R.id.rel_content, f, "text").commit();
    }
    @Override
    public void showBackgroundPicker() {
        // The chosen background goes straight to the view; the fragment shares the "text" tag so
        // back removes it like the other overlays.
        BackgroundFragment f =BackgroundFragment.newInstance( new BackgroundFragment.BackgroundListener() {
            @Override
            public void onBackgroundSelected(String bg) {
                suitView.setSuitViewBackGround(bg);
            }
        });
        getSupportFragmentManager().
                beginTransaction().add(R.id.rel_content, f, "text").commit();
    }

    public void showStickers(){
        StickersFragment f = new StickersFragment();
        getSupportFragmentManager().
                beginTransaction().add(R.id.rel_content, f, "text").commit();
    }
    public void showSuitList() {
        // Hides the top bar while the list is shown; onBackPressed makes it visible again when the
        // fragment is removed.
        findViewById(R.id.top_bar_ac).setVisibility(View.GONE);
        SuitListFragment f =SuitListFragment.newInstance( new SuitListFragment.SuitSelectListener() {
            @Override
            public void onSuitSelected(String path,String filePath) {
                // path is the download base and filePath the file's name under it; both go to
                // loadSuitFromServer.
                loadSuitFromServer(path,filePath);
            }
        });
        getSupportFragmentManager().
                beginTransaction().add(R.id.rel_content, f, "text").commit();
    }


    public void showGallery(GalleryFragment.GalleryListener listener) {
        findViewById(R.id.top_bar_ac).setVisibility(View.GONE);
        GalleryFragment f =GalleryFragment.newInstance(listener);
        getSupportFragmentManager().
                beginTransaction().add(R.id.rel_content, f, "text").commit();
    }

    /**
     * Keeps cameraPath across recreation so the camera branch of onActivityResult still finds the
     * output file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    /**
     * Stores the callback first, so the camera result can reach it. The camera opens only when
     * external storage is mounted, writing to a new file whose path is kept in cameraPath.
     * Otherwise, or if creating the file fails, nothing opens and only a debug log line records a
     * failure.
     */
    public void openCamera(AdjustmentView.CameraCallback callback) {

        this.cameraCallback=callback;
        try {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraPath= ImageLoader.createImageFile().getAbsolutePath();
                cIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(cameraPath)));
                startActivityForResult(cIntent, 6);
            }
        }catch(Exception ex){

            Log.d("FrameEditActivity","openCamera: "+ex.getMessage());
        }
    }

    private void loadSuitFromServer(String path,String filePath) {
        if (filePath == null) return;
        // Slashes are stripped to make a flat cache name, for example "frames/a.png" becomes
        // "framesa.png" in the suits folder.
        String fileName = filePath.replace("/","");

        String suitDir = getFolderPath("suits");

        File file = new File(suitDir, fileName);

        // A cached file is loaded directly; without a cache and without a network nothing is
        // loaded.
        if (file.isFile() && file.exists()) {
            suitView.loadFromFile(file);
        } else if (isNetworkAvailable()) {
            //download here
            try {
                // Creates an empty file before the download finishes; a failed download, or one
                // cleared when the screen stops or is left, removes it, so the next call downloads
                // again (Glide starts a stopped screen's download again when the screen starts).
                file.createNewFile();
                Glide.with(this)
                        .asBitmap()
                        .load(path + filePath)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(file);
                                    // PNG is lossless, so the quality argument 90 has no effect on
                                    // the written file.
                                    resource.compress(Bitmap.CompressFormat.PNG, 90, out);
                                    out.close();
                                    // The suit is loaded only after the stream is closed, so the
                                    // view reads the complete file; a write failure leaves the
                                    // file and only prints the stack trace.
                                    suitView.loadFromFile(file);
                                } catch (FileNotFoundException e) {
                                     e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                file.delete();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // Only an empty file is removed here, so a download that already
                                // wrote its bitmap keeps its cache.
                                if (file.length() == 0) {
                                    file.delete();
                                }
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("FrameEdit", "loadSuitFromServer.IOException:" + e.getMessage());
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Frees the bitmap last decoded by loadBitmap before the activity goes away.
        recycleBitmap(inputBitmap);
        System.gc();
        super.onDestroy();
    }

    /**
     * Skips null and already-recycled bitmaps, so calling it twice on the same bitmap is harmless.
     */
    private  void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {

            bmp.recycle();
        }
    }
}
