package com.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.velrenix.photoframes.common.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sampled decoding, the mirror effect and camera files.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Decodes a file: or content: uri, subsampled to fit maxW x maxH; null on failure. */
    public Bitmap decodeBitmap(Context context, Uri uri, int maxW, int maxH) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context.getContentResolver().openInputStream(uri), options);
            options.inSampleSize = sampleSize(options, maxW, maxH);
            options.inJustDecodeBounds = false;
            return decode(context.getContentResolver().openInputStream(uri), options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(InputStream in, BitmapFactory.Options options) throws IOException {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** The smallest power of two that brings the decoded bounds within maxW x maxH. */
    private static int sampleSize(BitmapFactory.Options bounds, int maxW, int maxH) {
        int size = 1;
        while ((bounds.outWidth + size - 1) / size > maxW || (bounds.outHeight + size - 1) / size > maxH) {
            size *= 2;
        }
        return size;
    }

    /** Effect 2 mirrors left-right into a new bitmap; any other effect returns the bitmap as it is. */
    public Bitmap applyEffect(Bitmap bitmap, int effect, boolean recycleSource) {
        if (effect != 2 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycleSource && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /** A new empty file in the public Pictures folder, for the camera to write. */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        file.createNewFile();
        return file;
    }

    /**
     * Decodes the file off the UI thread, at most AppConstants.bitmapWidth x bitmapHeight, and
     * hands the result (null on failure) to the callback on the main thread.
     */
    public static void loadBitmap(final String path, final BitmapCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = sampleSize(options, AppConstants.bitmapWidth, AppConstants.bitmapHeight);
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
            }
        }).start();
    }
}
