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
import java.io.FileInputStream;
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

    /** Opens the picture's bytes afresh for each of the two decode passes. */
    private interface Source {
        InputStream open() throws IOException;
    }

    /** Decodes the picture subsampled to fit maxW x maxH; null on failure. */
    private static Bitmap decodeSampled(Source source, int maxW, int maxH) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the size and returns no bitmap. It consumes the stream, so
            // the second pass opens it again.
            decode(source.open(), options);
            options.inSampleSize = sampleSize(options, maxW, maxH);
            options.inJustDecodeBounds = false;
            return decode(source.open(), options);
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes a file: or content: uri, subsampled to fit maxW x maxH; null on failure. */
    public Bitmap decodeBitmap(final Context context, final Uri uri, int maxW, int maxH) {
        return decodeSampled(new Source() {
            @Override
            public InputStream open() throws IOException {
                return context.getContentResolver().openInputStream(uri);
            }
        }, maxW, maxH);
    }

    /** Decodes an asset, subsampled so that no side is above maxSide (0 = full size); null on failure. */
    public static Bitmap decodeAsset(final Context context, final String path, int maxSide) {
        // 0 means no limit; both sides get the same bound.
        int max = maxSide > 0 ? maxSide : Integer.MAX_VALUE;
        return decodeSampled(new Source() {
            @Override
            public InputStream open() throws IOException {
                return context.getAssets().open(path);
            }
        }, max, max);
    }

    private static Bitmap decode(InputStream in, BitmapFactory.Options options) throws IOException {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }

    /** The smallest power of two that brings the decoded bounds within maxW x maxH. */
    private static int sampleSize(BitmapFactory.Options bounds, int maxW, int maxH) {
        int size = 1;
        // Uses rounded-up division. E.g. 4000x3000 into 1080x1920: size 2 gives 2000 wide, still
        // too wide; size 4 gives 1000x750, which fits, so 4.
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
        // Flips horizontally. createBitmap with this matrix places the flipped pixels in a new
        // bitmap of the same size.
        matrix.preScale(-1, 1);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when a separate bitmap came back, so the result is never
        // recycled.
        if (recycleSource && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /** A new empty file in the public Pictures folder, for the camera to write. */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder is created if missing; the result is not checked.
        dir.mkdirs();
        // Named by the current time in milliseconds. createNewFile leaves an existing file as it
        // is.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        file.createNewFile();
        return file;
    }

    /**
     * Decodes the file off the UI thread, at most AppConstants.bitmapWidth x bitmapHeight, and
     * hands the result (null on failure) to the callback on the main thread.
     */
    public static void loadBitmap(final String path, final BitmapCallback callback) {
        // Bound to the main looper, so this can be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeSampled(new Source() {
                    @Override
                    public InputStream open() throws IOException {
                        return new FileInputStream(path);
                    }
                }, AppConstants.bitmapWidth, AppConstants.bitmapHeight);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Also called on failure, with null.
                        callback.onBitmapLoaded(bitmap);
                    }
                });
            }
        }).start();
    }
}
