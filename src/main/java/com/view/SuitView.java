/*
 * A layered editing view that stacks a user photo, an overlay image, a background image and a
 * sticker view. Photos come in through setSuitInputBitmap or setSuitInputBitmapOnFeatureCrop,
 * which store a private mutable copy in inputBitmap and position it with imageMatrix. onTouch then
 * edits that same matrix for one-finger dragging and two-finger pinch and rotate. setSourceBitmap
 * turns landscape overlays by 90 degrees and tells the FrameRotateListener whenever the
 * orientation flips. A hint dialog appears on every photo set until its "don't show again" flag is
 * saved in SharedPreferences.
 */
package com.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.featurecrop.data.CropPoints;
import com.gallery.util.ImageLoader;
import com.lovelyring.photoframes.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SuitView extends RelativeLayout implements View.OnTouchListener
{
    private Context context;
    private ImageView suitImage;

    private StickerView stickerView;
    private ImageView suitBackground, backgroundImage;
    private FrameLayout mainView;

    /**
     * sourceBitmap holds the rotated overlay drawn behind suitImage. inputBitmap is this view's
     * own mutable copy of the photo and is recycled whenever it is replaced.
     */
    public Bitmap sourceBitmap,inputBitmap;

    private SharedPreferences preferences;

    private String prefsName = "hintDPrefN";
    private String dontShowAgainKey = "dontshowagain";
    private FrameRotateListener frameRotateListener;

    /**
     * Records whether the last source bitmap was turned 90 degrees, so the listener fires only
     * when the orientation changes.
     */
    private boolean rotated = false;

    private float initialDistance = 1f;
    private float initialAngle = 0f;
    private float currentAngle = 0f;
    /**
     * Becomes non-null at the first two-finger touch and stays set; the ACTION_MOVE rotation
     * branch checks it.
     */
    private float pointerCoords[] = null;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * savedMatrix snapshots imageMatrix at gesture start. Each move rebuilds from that snapshot,
     * so offsets and scales do not compound. touchMode is 0 for idle, 1 for drag and 2 for pinch.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix imageMatrix = new Matrix();
    private int touchMode = 0;

    public SuitView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    AlertDialog hintDialog;

    public SuitView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    private void initViews()
    {
        // Private preferences file holding only the dontShowAgainKey flag.
        preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.suit_view,this,true);
        mainView = (FrameLayout) view.findViewById(R.id.main_suit_view);

        suitImage = (ImageView) view.findViewById(R.id.suit_src);
        suitBackground = (ImageView) view.findViewById(R.id.suit_bg);
        backgroundImage = (ImageView) view.findViewById(R.id.img_bg);
        // Only the photo image view listens for touches, so gestures move the photo and nothing
        // else.
        suitBackground.setOnTouchListener(this);

        stickerView = (StickerView) view.findViewById(R.id.sticker_view_bear);
        // The dialog is built once here and reused by every later show() call.
        AlertDialog.Builder builderCompat = new AlertDialog.Builder(getContext());
        builderCompat .setTitle(R.string.hintDialogTitle);
        builderCompat .setCancelable(true);
        builderCompat .setMessage(R.string.hintDialogMessage);
            builderCompat.setPositiveButton(R.string.okk, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        }).setNeutralButton(R.string.dontShowAgain, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // commit writes synchronously; the dialog then closes, since AlertDialog buttons
                // dismiss it by default.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(dontShowAgainKey,true);
                editor.commit();
            }
        });

        hintDialog = builderCompat .create();
    }

    public StickerView getStickerView()
    {
        return stickerView;
    }

    /**
     * Takes ownership of the bitmap: it is copied as mutable ARGB_8888 and the original is
     * recycled at the end, so callers must not reuse it. Centering uses getWidth(), so the view
     * needs to be laid out first. The vertical shift moves the topmost crop point to the top edge.
     * For example, view width 1080, bitmap width 600 and minimum crop y 180 give a translation of
     * (240, -180).
     */
    public void setSuitInputBitmapOnFeatureCrop(Bitmap bitmap) {

    // The hint shows until "don't show again" stores true.
    if(!preferences.getBoolean(dontShowAgainKey,false))
    {
        hintDialog.show();
    }

    if(bitmap == null) return;

    if(inputBitmap != null)
    {
        if(!inputBitmap.isRecycled()) {
            inputBitmap.recycle();
        }
    }
    inputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);

    if(inputBitmap != null) {
        imageMatrix.reset();

        // With no usable crop points, the bitmap's centre goes to y = 100; an 800 px tall bitmap
        // gets 100 - 400 = -300.
        if (CropPoints.points != null && !CropPoints.points.isEmpty() && CropPoints.points.get(0) != null) {
            try {
                int centerBitmapX = (getWidth() / 2) - (inputBitmap.getWidth() / 2);

                int index = findMinIndex();

                int centerY = (int) CropPoints.points.get(index).y;

                imageMatrix.postTranslate(centerBitmapX, -centerY);

            }catch (Exception e)
            {
                imageMatrix.postTranslate(getWidth() / 2 - inputBitmap.getWidth() / 2, 100 - inputBitmap.getHeight() / 2);
            }
        } else {
            imageMatrix.postTranslate(getWidth() / 2 - inputBitmap.getWidth() / 2, 100 - inputBitmap.getHeight() / 2);
        }

        suitBackground.setImageMatrix(imageMatrix);
        suitBackground.setImageBitmap(inputBitmap);
    }

    // Recycling the caller's bitmap here is safe for this view because inputBitmap is an
    // independent copy.
    if(bitmap != null && !bitmap.isRecycled())
    {
        bitmap.recycle();
    }
}

    /**
     * Unlike the crop variant, this one keeps the caller's bitmap; both recycle the previous copy.
     */
    public void setSuitInputBitmap(Bitmap bitmap)
    {
        // An already-recycled bitmap is ignored before the hint dialog can appear.
        if(bitmap == null || bitmap.isRecycled()) return;

        if(!preferences.getBoolean(dontShowAgainKey,false))
        {
            hintDialog.show();
        }

        if(bitmap == null) return;

        if(inputBitmap != null)
        {
            if(!inputBitmap.isRecycled()) {
                inputBitmap.recycle();
            }
        }


        // getConfig() can return null, in which case the copy uses ARGB_8888.
        Bitmap.Config config = bitmap.getConfig();
        if(config == null)
        {
            config = Bitmap.Config.ARGB_8888;
        }

        inputBitmap = bitmap.copy(config,true);

        if(inputBitmap != null)
        {
            imageMatrix.reset();
            // The photo is centred horizontally with its top at y = 0: a view width of 1080 and
            // bitmap width of 600 give x = 240.
            imageMatrix.postTranslate(getWidth() / 2 - inputBitmap.getWidth() / 2,0);
            suitBackground.setImageMatrix(imageMatrix);
            suitBackground.setImageBitmap(inputBitmap);
        }
    }

    /**
     * Loading is delegated to ImageLoader, and the callback routes the result into the Bitmap
     * overload, which ignores null or recycled results.
     */
    public void setSuitViewBackGround(String path)
    {
        recycleDrawableBitmap(backgroundImage);
        ImageLoader.loadBitmap(path, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                setSuitViewBackGround(bitmap);
            }
        });
    }

    public void setSuitViewBackGround(Bitmap bitmap)
    {
        if(bitmap == null || bitmap.isRecycled()) return;

        Drawable drawable = new BitmapDrawable(getResources(),bitmap);
        setSuitViewBackGround(drawable);
    }

    public void setSuitViewBackGround(int color)
    {
        setSuitViewBackGround(new ColorDrawable(color));
    }

    /**
     * The drawable is set as the background, so it is stretched to the image view's bounds.
     */
    public void setSuitViewBackGround(Drawable drawable)
    {
        recycleDrawableBitmap(backgroundImage);
        backgroundImage.setBackground(drawable);
    }

    /**
     * Recycles the bitmap behind the image view's drawable when it is a BitmapDrawable with a live
     * bitmap; other drawable types are left untouched.
     */
    private void recycleDrawableBitmap(ImageView iv)
    {
        Drawable drawable = iv.getDrawable();
        if(drawable != null && drawable instanceof BitmapDrawable)
        {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if(bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }
    }

    /**
     * Decode errors are swallowed, and a null decode result returns early in setSourceBitmap.
     */
    public void loadFromFile(File file)
    {
        try {
            setSourceBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } catch (Exception e)
        {
        }
    }

    public void loadFromAssets(String path)
    {
        try (InputStream in = context.getAssets().open(path)) {
            setSourceBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Portrait bitmaps (taller than wide) are kept at 0 degrees; square or landscape ones turn 90
     * degrees, so 800x600 becomes 600x800. The listener is called with the new angle only when it
     * differs from the previous call's. The previous sourceBitmap is recycled first.
     */
    public void setSourceBitmap(Bitmap bitmap)
    {
        if(bitmap == null || bitmap.isRecycled()) return;

        if(sourceBitmap != null && !sourceBitmap.isRecycled())
        {
            sourceBitmap.recycle();
        }

        if(bitmap.getHeight() > bitmap.getWidth()) {
           if(rotated)
           {
               rotated = false;
               if(frameRotateListener != null)
               {
                   frameRotateListener.onRotate(0);
               }
           }
           sourceBitmap = rotateBitmap(bitmap,0,true);
        }
        else {
            if(!rotated)
            {
                rotated = true;
                if(frameRotateListener != null)
                {
                    frameRotateListener.onRotate(90);
                }
            }
            sourceBitmap = rotateBitmap(bitmap,90,true);
        }

       if(sourceBitmap != null) {
           Drawable drawable = new BitmapDrawable(getResources(), sourceBitmap);
           suitImage.setBackground(drawable);
       }
    }

    /**
     * Builds a rotation matrix and lets createBitmap apply it with filtering over the whole source
     * area.
     */
    private Bitmap rotateBitmap(Bitmap source,float degr,boolean recycleSource)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degr);
        Bitmap rotated =Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),matrix, true);
        if(recycleSource && source != null && !source.isRecycled())
        {
            // the source bitmap is not recycled here
        }
        return rotated;
    }

    public void setFrameRotateListener(FrameRotateListener frameRotateListener) {
        this.frameRotateListener = frameRotateListener;
    }

    /**
     * Replaces inputBitmap with ImageLoader's result and shows it only when that result is
     * non-null.
     */
    public void applyEffect()
    {
        inputBitmap = ImageLoader.getInstance().applyEffect(inputBitmap,
                2,true);
        if(inputBitmap != null) {
            suitBackground.setImageBitmap(inputBitmap);
        }
    }

    /**
     * Returns the inner main_suit_view frame rather than this layout.
     */
    public View getView()
    {
        return mainView;
    }


  /**
   * Returning true consumes the whole gesture, so this listener keeps receiving the MOVE and UP
   * events after DOWN.
   */
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent)
  {
      switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
      {
          case MotionEvent.ACTION_DOWN:  // first finger down only
              savedMatrix.set(imageMatrix);
              startPoint.set(motionEvent.getX(), motionEvent.getY());
              touchMode = 1;  // TOUCH DRAG MODE ON
              break;
          case MotionEvent.ACTION_UP: // first finger lifted
          case MotionEvent.ACTION_POINTER_UP: // second finger lifted
              touchMode = 0;  // TOUCH MODE OFF
              break;

          case MotionEvent.ACTION_MOVE:
              if (touchMode == 1) { // touch drag with one finger
                  imageMatrix.set(savedMatrix);
                  // Translation is the total offset from the start point applied to the snapshot;
                  // moving from (100,100) to (130,90) shifts by (30,-10).
                  imageMatrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y); // create the transformation in the matrix
              }
              else if (touchMode == 2) { // pinch zooming
                  float d = spacing(motionEvent); // calculates the distance between two points where user touched.
                  if (d > 10f) { // if distance between two points is greater than 10f then calculate scale.
                      imageMatrix.set(savedMatrix);
                      // Scale is relative to the finger spacing at pointer-down: going from 200 px
                      // to 300 px scales by 1.5 around the midpoint captured then.
                      float scale = d / initialDistance; // calculate the scale of the touch
                      imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y); // scale image

                  }
                  if (pointerCoords != null && motionEvent.getPointerCount() == 2) {
                      currentAngle = rotation(motionEvent);  // rotate
                      // The angle change since pointer-down is applied after scaling, around a
                      // freshly recomputed midpoint.
                      float r = (currentAngle - initialAngle); // calculate the degree to be rotate
                      midPoint(midPoint, motionEvent);  // calculate the mid point of the pinch by getting the averages of the x and y coordinate
                      imageMatrix.postRotate(r, midPoint.x, midPoint.y); // rotate image
                  }
              }
              break;

          case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down
              initialDistance = spacing(motionEvent); // calculates the distance between two points where user touched
              // If the fingers start within 10 px, touchMode stays as it was, so a drag in
              // progress continues as a drag.
              if (initialDistance > 10f) { // distance between two points is greater than 10f
                  savedMatrix.set(imageMatrix);
                  midPoint(midPoint, motionEvent); // sets the mid-point of the straight line between two points where user touched.
                  touchMode = 2;  // pinch mode
              }
              pointerCoords = new float[4]; // initialize pointerCoords array
              pointerCoords[0] = motionEvent.getX(0);
              pointerCoords[1] = motionEvent.getX(1);
              pointerCoords[2] = motionEvent.getY(0);
              pointerCoords[3] = motionEvent.getY(1);
              initialAngle = rotation(motionEvent); // sets the initial angle between two fingers
              break;


      }

      // The matrix is reapplied after every event, including events that left it unchanged.
      suitBackground.setImageMatrix(imageMatrix); // perform the transformation represented by the matrix
      return true;
  }

    /**
     * Euclidean distance between pointers 0 and 1; touches at (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);

    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * atan2 returns the angle of the vector from pointer 1 to pointer 0, converted to degrees in
     * the range -180 to 180.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Collects every crop point's y and returns the index of the smallest, which is the topmost
     * point on screen.
     */
    private int findMinIndex()
    {
        List<Float> list = new ArrayList<>();
        for(int i=0;i<CropPoints.points.size();i++)
        {
            list.add(CropPoints.points.get(i).y);
        }
        return indexOfMin(list);
    }

    /**
     * Only a strictly smaller element replaces the current minimum, so ties keep the first index:
     * [5, 2, 2] returns 1. An empty list returns -1.
     */
    public static <T extends Comparable<T>> int indexOfMin(List<T> list) {
        if (list.isEmpty()) {
            return -1;
        } else {
            ListIterator<T> iter = list.listIterator();
            T tMin = iter.next();
            // After the first next(), previousIndex() is 0, the index of that element.
            int  iMin = iter.previousIndex();
            while (iter.hasNext()) {
                T t = iter.next();
                if (t.compareTo(tMin) < 0 ) {
                    tMin = t;
                    iMin = iter.previousIndex();
                }
            }
            return iMin;
        }
    }

    /**
     * setSourceBitmap calls this with 0 for portrait and 90 for rotated sources.
     */
    public interface FrameRotateListener
    {
        void onRotate(float angle);
    }

    /**
     * height is in dp and converted to pixels with the display density. The top margin is height,
     * and each side margin is height/4, integer-divided before scaling: 100 at density 2 gives 200
     * px on top and 50 px at each side.
     */
    public void setSuitHeight(int height)
    {
        // The cast requires suitImage's parent in the inflated layout to be this RelativeLayout.
        RelativeLayout.LayoutParams lp = (LayoutParams) suitImage.getLayoutParams();
        lp.topMargin = (int) (height * getResources().getDisplayMetrics().density);
        lp.leftMargin = (int) ((height/4) * getResources().getDisplayMetrics().density);
        lp.rightMargin = (int) ((height/4) * getResources().getDisplayMetrics().density);
        suitImage.setLayoutParams(lp);
        invalidate();
    }

}
