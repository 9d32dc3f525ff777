package com.lovelyring.photoframes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.gallery.activity.ImageSelectAcivity;
import com.lovelyring.photoframes.stubs.MediaStoreProvider;
import com.velrenix.photoframes.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What a user does, as steps the tests share. */
public final class Flows {

    private Flows() {
    }

    /** Registers the MediaStore stand-in, as the device has one. */
    public static void mediaStore() {
        // The authority "media" is the one MediaStore content URIs use, so inserts and queries
        // from the app reach the stub.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A PNG of one colour on "disk", listed in MediaStore as the camera would leave it. */
    public static File picture(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The bytes are written before the MediaStore row is inserted, so anything reading the row
        // finds a complete file.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues values = new ContentValues();
        // The row carries only the absolute path and the MIME type.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and worker threads (decoders, Glide, Volley) run until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 500 tries with a 20 ms sleep gives at least 10 s before failing. A condition that is
        // already true passes after one idle, without sleeping.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    public static MainActivity launch() {
        // Glide is a singleton that would keep the previous test's application and cache folder.
        Glide.tearDown();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() runs create, start, resume and makes the activity visible, so its views are
        // measured and laid out.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts the activity that `from` asked for last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** As follow, with the controller that stops or recreates the activity as Android would. */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // This removes the intent from the queue, so a second follow for one start gets null and
        // fails at getComponent().
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Hands the result of `child` back to `parent`, which started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        // The child's own starting intent lets the parent match the result to the request it made.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Picks the first picture in the gallery screen that main opened for a result. */
    public static MainActivity pickFirstPicture(MainActivity main) {
        ImageSelectAcivity gallery = follow(main, ImageSelectAcivity.class);
        tapCell((GridView) gallery.findViewById(R.id.grid), 0);
        returnResult(main, gallery);
        return main;
    }

    /** Taps the grid cell that shows item `position`. */
    public static void tapCell(GridView grid, int position) {
        // getChildAt counts laid-out children, so it matches item `position` only while the grid
        // shows its first item at the top. The id passed is the position too.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** Taps a view that the app finds by id. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A touch event with one or more fingers at x0, y0, x1, y1, ... */
    public static MotionEvent touch(int action, float... xy) {
        // An odd number of coordinates drops the last one. Pointer ids run from 0 to count - 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, buttons, device, edge flags, source
        // and flags are 0, and precision is 1.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger drag from (x0, y0) to (x1, y1) in steps, sent to the view. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        // Ten moves of a tenth each. For example, x from 30 to 290 advances 26 per step, and the
        // tenth lands exactly on x1.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
        idle();
    }

    /** The view as the screen shows it. */
    public static Bitmap snapshot(View view) {
        // A view not yet laid out has zero width or height, and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
