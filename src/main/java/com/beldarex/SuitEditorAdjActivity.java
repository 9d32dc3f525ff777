/*
 * Editing screen that shows a bitmap taken from BitmapHolder in an ImageView, which the user can
 * drag, pinch-zoom and rotate with two fingers, over a work view whose background can be replaced
 * by a loaded image. Crop, square crop and feature cut receive the current bitmap through
 * ImageHolder and are started with codes 6, 7 and 5; the filter uses code 0. Their results come
 * back through ImageHolder or BitmapHolder, and setEditedBitmap installs them. The camera uses
 * code 4 and writes to a file whose path survives recreation; that file is handed to the callback
 * given to openCamera. The gallery, background and sticker panels share the fragment tag "text",
 * which back press uses to close whichever one is open.
 */
package com.beldarex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zendebex.AdjustmentView;
import com.crop.CropResultHolder;
import com.crop.ImageHolder;
import com.crop.SuitCropActivity;
import com.crop.SuitCropTarget;
import com.featurecrop.activity.FeatureCutActivity;
import com.velrenix.photoframes.activity.BaseActivity;
import com.velrenix.photoframes.common.AdUtils;
import com.velrenix.photoframes.common.BackgroundFragment;
import com.velrenix.photoframes.common.PermissionChecker;
import com.gallery.activity.GalleryFragment;
import com.gallery.util.ImageLoader;
import com.google.android.a.a.d.b;
import com.google.android.a.a.d.c;
import com.lovelyring.photoframes.R;
import com.stickers.StickersFragment;
import com.view.StickerView;
import com.obrora.SuitEditAdjBottomPanel;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SuitEditorAdjActivity extends BaseActivity implements View.OnTouchListener {

    private ImageView imageView;
    private SuitEditAdjBottomPanel bottomPanel;
    private FrameLayout workView;
    /**
     * Bitmap being edited; it is owned by this screen and is replaced by setEditedBitmap and
     * flipImage.
     */
    private Bitmap currentBitmap;
    /**
     * Angle in degrees between the two pointers when the second one went down; rotation holds the
     * latest angle during a move.
     */
    private float startRotation = 0f;
    private float rotation = 0f;
    /**
     * Set when a second pointer goes down; ACTION_MOVE rotates only while it is non-null.
     */
    private float[] touchCoords = null;

    private ProgressDialog progressDialog;

    private b adService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.suit_editor_adj);
        // Restores the camera file path before anything else runs, so onActivityResult, which runs
        // after onCreate on recreation, can still find the photo.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        adService = c.a(getApplicationContext());
        imageView = (ImageView) findViewById(R.id.imageView);
        final StickerView stickerView = (StickerView) findViewById(R.id.sticker_view_bear);

        workView = (FrameLayout) findViewById(R.id.rel_ed_work_view);
        // Runs on every layout pass, not once, so attachStickerView is called again each time; the
        // sticker and image views are resized only when the work view's size changed, because
        // setting their params asks for another layout pass.
        workView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                if (lp.width != workView.getWidth() || lp.height != workView.getHeight()) {
                lp.width = workView.getWidth();
                lp.height = workView.getHeight();
                stickerView.setLayoutParams(lp);
                imageView.setLayoutParams(lp);
                }
                attachStickerView(stickerView);
            }
        });

        AdUtils.showBanner(this, (LinearLayout) findViewById(R.id.adContainer));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");

        // Takes ownership of the bitmap the previous screen stored. extractBitmap recycles the
        // original, so currentBitmap is the live copy, and it is null if nothing usable was
        // stored.
        currentBitmap = BitmapHolder.getInstance().extractBitmap();
        imageView.setImageBitmap(currentBitmap);
        imageView.setOnTouchListener(this);

        bottomPanel = (SuitEditAdjBottomPanel) findViewById(R.id.panel_bottommenu);

        ImageButton flipImage = (ImageButton) findViewById(R.id.ib_col_flipY);
        flipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipImage();
            }
        });


        ImageButton done = (ImageButton) findViewById(R.id.ib_col_save);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs only when the permission check returns true; otherwise the tap has
                // no further effect here.
                if (PermissionChecker.checkPermission(SuitEditorAdjActivity.this, 0)) {
                    onSaveBitmap(workView);
                }
            }
        });


    }

    @Override
    protected void onSuitPicked(String pkgName) {
        // The match is on a substring, so any package name that contains it launches the filter.
        if (pkgName.contains("formationfilter")) {
            launchFilterActivity();
        }


    }

    private void launchFilterActivity() {
        try {
            // Starts the filter by class name within this app's package. Request code 0 makes
            // onActivityResult read the result from BitmapHolder.
            startActivityForResult(new Intent().setClassName(getPackageName(), "com.formation.filter.activity.FilterActivity"), 0);
        } catch (Exception e) {
            // On failure the stack trace and the package code path are logged, a toast is shown,
            // and nothing is started.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.d("SuitEditorAdj", sw.toString());
            Log.d("SuitEditorAdj", getBaseContext().getPackageCodePath());

            Toast.makeText(this, "Error Launching", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores currentBitmap in ImageHolder and starts the matching editor; any other class is
     * ignored. SuitCropTarget maps to SuitCropActivity with code 6 and also fills
     * CropResultHolder.inputBitmap, SquareCropActivity uses 7, and FeatureCutActivity uses 5.
     */
    public void launchActivityFor(Class<?> activityClass) {
        if (activityClass == SuitCropTarget.class) {
            ImageHolder.getInstance().setBitmap(currentBitmap);
            CropResultHolder.inputBitmap = currentBitmap;
            startActivityForResult(new Intent(this, SuitCropActivity.class), 6);
        } else if (activityClass == SquareCropActivity.class) {
            ImageHolder.getInstance().setBitmap(currentBitmap);
            startActivityForResult(new Intent(this, activityClass), 7);
        } else if (activityClass == FeatureCutActivity.class) {
            ImageHolder.getInstance().setBitmap(currentBitmap);
            startActivityForResult(new Intent(this, activityClass), 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code, so currentBitmap stays
        // as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // extractBitmap returns a copy and recycles the holder's original, and
                // setEditedBitmap then takes ownership of that copy.
                Bitmap bitmap = BitmapHolder.getInstance().extractBitmap();
                setEditedBitmap(bitmap);
            } else if (requestCode == 6) {
                // SquareCropActivity's done button fills ImageHolder with the cropped image, which
                // is how codes 6 and 7 receive their result here.
                setEditedBitmap(ImageHolder.getInstance().getBitmap());
            } else if (requestCode == 7) {
                setEditedBitmap(ImageHolder.getInstance().getBitmap());
            } else if (requestCode == 4) {
                // imagePath is set by openCamera before request 4 is started, and kept in the
                // saved state when the screen is recreated meanwhile.
                Uri imageUri = Uri.fromFile(new File(imagePath));
                if (imageCallback != null) {
                    imageCallback.onImageCaptured(imageUri);
                }
            } else if (requestCode == 5) {
                // An exception while reading or installing the feature-cut result is caught, and
                // nothing more is done for this request.
                try {
                    Bitmap bitmap = ImageHolder.getInstance().getBitmap();
                    setEditedBitmap(bitmap);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Replaces currentBitmap with a copy of the result, then recycles both the old bitmap and the
     * passed one, unless the copy is the passed one itself (createBitmap returns an immutable
     * source as it is). The caller must not use the argument afterwards. Null or recycled input is
     * ignored.
     */
    private void setEditedBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The view switches to the new bitmap before the old one is recycled, so it never
            // draws a recycled bitmap; the same order protects the argument at 313 and 315.
            imageView.setImageBitmap(bitmap);
            recycleBitmap(currentBitmap);
            currentBitmap = Bitmap.createBitmap(bitmap);
            imageView.setImageBitmap(currentBitmap);
            if (currentBitmap != bitmap) {
                recycleBitmap(bitmap);
            }
        }
    }


    /**
     * Skips null and already recycled bitmaps, so callers can pass either without checking.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    /**
     * Loads the image at the given URI through ImageLoader and, in its callback, makes it the work
     * view background; the edited image view is left unchanged.
     */
    public void loadBitmap(String imageUri) {
        ImageLoader.loadBitmap(imageUri, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                setBitmap(bitmap);
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        // Building the BitmapDrawable with the app's resources makes it scale for the screen
        // density.
        setWorkBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void setWorkBackground(Drawable drawable) {
        if (drawable != null) {
            workView.setBackground(drawable);
        }
    }

    /**
     * Set by openCamera and called with the photo's file URI when request 4 succeeds; it keeps the
     * callback from the last openCamera call.
     */
    private AdjustmentView.CameraCallback imageCallback;
    /**
     * Absolute path the camera app is asked to write to; it is chosen on every openCamera call.
     */
    String imagePath;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    /**
     * Does nothing unless the permission check returns true. The path is chosen before the intent
     * starts: a file from ImageLoader.createImageFile when external storage is mounted, otherwise
     * a .jpg in the external cache dir named by the current time in milliseconds.
     */
    public void openCamera(AdjustmentView.CameraCallback callback) {
        this.imageCallback = callback;

        if (PermissionChecker.checkPermission(this, 0)) {
            try {
                Intent cameraIntent = null;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imagePath = ImageLoader.createImageFile().getAbsolutePath();
                    Uri uri = Uri.fromFile(new File(imagePath));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imagePath = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    Uri uri = Uri.fromFile(new File(imagePath));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(cameraIntent, 4);
            } catch (Exception e) {
                Log.d("SuitEditorAdj", "openCamera: " + e.getMessage());
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                imagePath = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                Uri uri = Uri.fromFile(new File(imagePath));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                startActivityForResult(cameraIntent, 4);
            }
        }
    }

    /**
     * Hides the top bar while the gallery covers the content; onBackPressed shows it again when it
     * removes the "text" fragment.
     */
    public void showGallery(GalleryFragment.GalleryListener listener) {
        findViewById(R.id.top_bar_editor).setVisibility(View.GONE);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.rel_content, GalleryFragment.newInstance(listener), "text")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Each back press removes one fragment tagged "text" and makes the top bar visible. This
        // also runs for the background and sticker panels, which never hid the bar.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("text");

        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
            findViewById(R.id.top_bar_editor).setVisibility(View.VISIBLE);
        } else {
            // With no overlay open, the bottom panel gets the first chance to close; the activity
            // closes only when dismiss returns false.
            if (!bottomPanel.dismiss()) {
                super.onBackPressed();
            }
        }
    }

    private void flipImage() {
        // The returned bitmap replaces currentBitmap, and the view is refreshed only when that
        // bitmap is non-null.
        currentBitmap = ImageLoader.getInstance().applyEffect(currentBitmap, 2, true);
        if (currentBitmap != null) {
            imageView.setImageBitmap(currentBitmap);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles whatever BitmapHolder still holds, such as a filter result not yet extracted. A
        // bitmap that was already extracted is already recycled and is skipped.
        BitmapHolder.getInstance().recycle();
    }

    @Override
    public void showBackgroundPicker() {
        // The tag "text" lets back press remove the picker; a chosen URI is loaded into the work
        // view background.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.rel_content, BackgroundFragment.newInstance(new BackgroundFragment.BackgroundListener() {
                    @Override
                    public void onBackgroundSelected(String uri) {
                        loadBitmap(uri);
                    }
                }), "text")
                .commit();
    }

    public void showStickerFragment() {
        // The sticker panel also uses the tag "text" and leaves the top bar visible.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.rel_content, new StickersFragment(), "text")
                .commit();
    }

    @Override
    public void showRewardDialog(boolean first, final StickersFragment.RewardCallback callback) {
        // Asks before playing a rewarded video; only the positive button requests it, and passes
        // the callback on to AdUtils.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.RewardedVideo_watch_title);
        builder.setMessage(R.string.rewarded_video_mesage);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AdUtils.requestRewardedVideo(SuitEditorAdjActivity.this, callback);
            }
        });

        builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Gesture states: NONE for no gesture, TRANSLATE for a one-finger drag, ZOOM for a two-finger
     * pinch that also rotates.
     */
    private static final int NONE = 0;
    private static final int TRANSLATE = 1;
    private static final int ZOOM = 2;

    /**
     * Pointer spacing when the second pointer went down, used as the divisor for the zoom scale;
     * it starts at 1 so it is never zero before being set.
     */
    private float initialDistance = 1f;
    /**
     * Snapshot of imageMatrix taken at the start of a gesture. Each move rebuilds imageMatrix from
     * it, so changes are not compounded event by event.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix imageMatrix = new Matrix();
    private int touchMode = NONE;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();

    public void noOp() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking strips the pointer index from ACTION_POINTER_DOWN and ACTION_POINTER_UP so the
        // cases below match them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = TRANSLATE;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, and the remaining finger does not drag again
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Spacing of 10 px or less does not enter ZOOM, to avoid dividing by a near-zero
                // distance.
                initialDistance = getPointerSpacing(event);
                if (initialDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = ZOOM;
                }
                // Recorded whether or not ZOOM was entered; the rotation step needs it only to be
                // non-null.
                touchCoords = new float[4];
                touchCoords[0] = event.getX(0);
                touchCoords[1] = event.getX(1);
                touchCoords[2] = event.getY(0);
                touchCoords[3] = event.getY(1);
                startRotation = getPointerAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TRANSLATE) {
                    imageMatrix.set(savedMatrix);
                    // Offset from the gesture start, not from the last event: a down at (100,200)
                    // and a move to (130,180) translate by (30,-20).
                    imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == ZOOM) {
                    float newDist = getPointerSpacing(event);
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        // For example, fingers 200 px apart at the start and 300 px now give a
                        // scale of 1.5 around the start midpoint.
                        float scale = newDist / initialDistance;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    // The angle is the total change since pointer down: 30° then 45° rotates by
                    // 15°. It is applied to the matrix that the scale step has just rebuilt.
                    // midPoint moves to the current midpoint, so later scaling pivots there.
                    if (touchCoords != null && event.getPointerCount() == 2) {
                        rotation = getPointerAngle(event);
                        float rotate = rotation - startRotation;
                        computeMidPoint(midPoint, event);
                        imageMatrix.postRotate(rotate, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        // Applied after every event, including events that changed nothing.
        imageView.setImageMatrix(imageMatrix);
        // Returning true keeps the remaining events of the gesture coming to this listener.
        return true;
    }

    /**
     * Distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50.
     */
    private float getPointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of pointers 0 and 1, written into the passed point so no new object is allocated
     * per event.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * atan2 of pointer 0 minus pointer 1, in degrees from -180 to 180. Pointer 0 directly right of
     * pointer 1 gives 0; directly below it gives 90, because screen y grows downward.
     */
    private float getPointerAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }
}
