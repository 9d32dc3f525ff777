/*
 * Robolectric tests drive SuitEditorAdjActivity through its tool row, sub-panels, grids and child
 * activities, using Flows helpers to idle, tap, drag and hand results back. open() puts a 100x100
 * picture, red on the left half and blue on the right, into BitmapHolder before building the
 * activity. Most checks read pixels from a snapshot of R.id.imageView. The tests cover moving and
 * turning the picture, flipping, backgrounds from gallery, camera and assets, crops, erasing,
 * stickers, saving, and the order in which the back key closes things.
 */
package com.lovelyring.photoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.beldarex.BitmapHolder;
import com.beldarex.SquareCropActivity;
import com.beldarex.SuitEditorAdjActivity;
import com.crop.ImageHolder;
import com.crop.SuitCropActivity;
import com.featurecrop.activity.FeatureCutActivity;
import com.gallery.activity.ImageSelectAcivity;
import com.velrenix.photoframes.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdjustEditorTest {
    private SuitEditorAdjActivity adj;
    private ActivityController<SuitEditorAdjActivity> ctl;

    private void open() {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // Blue fills x 50 to 100, so a pixel at x 10 reads red and one at x 90 reads blue until
        // the picture is flipped or cropped.
        new Canvas(b).drawRect(50, 0, 100, 100, paint);
        BitmapHolder.getInstance().setBitmap(b);
        ctl = Robolectric.buildActivity(SuitEditorAdjActivity.class, new Intent(RuntimeEnvironment.getApplication(), SuitEditorAdjActivity.class)).setup();
        adj = ctl.get();
        Flows.idle();
    }

    private View view(int id) {
        return adj.findViewById(id);
    }

    /**
     * Colour at view coordinates (x, y) in a snapshot of the image view; 0 means transparent.
     */
    private int px(int x, int y) {
        return Flows.snapshot(view(R.id.imageView)).getPixel(x, y);
    }

    private Bitmap picture() {
        return ((BitmapDrawable) ((ImageView) view(R.id.imageView)).getDrawable()).getBitmap();
    }

    private void tool(int i) {
        ((ViewGroup) view(R.id.ln_icon_list)).getChildAt(i).performClick();
        Flows.idle();
    }

    /**
     * Taps child i in the row of the first panel in frame_top, the sub-panel the last tool opened.
     */
    private void sub(int i) {
        ((ViewGroup) ((ViewGroup) view(R.id.frame_top)).getChildAt(0).findViewById(R.id.ln_pn_filter_con)).getChildAt(i).performClick();
        Flows.idle();
    }

    private void pick() {
        Flows.tapCell((GridView) view(R.id.grid), 0);
    }

    private void background(final Bitmap expected) throws Exception {
        // Polls until the work view's background matches the expected bitmap pixel for pixel via
        // sameAs; the grid must be gone once the pick is done.
        Flows.waitUntil(() -> view(R.id.rel_ed_work_view).getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) view(R.id.rel_ed_work_view).getBackground()).getBitmap().sameAs(expected));
        assertNull(view(R.id.grid));
    }

    private <T extends Activity> T tool(Class<T> type) {
        return Flows.follow(adj, type);
    }

    @Test
    public void pictureShowsAndMovesScalesRotates() throws Exception {
        Flows.mediaStore();
        Flows.picture("p.png", 40, 120, Color.GREEN);
        MainActivity main = Flows.launch();
        Flows.click(main, R.id.btn_adjust_editor);
        ImageSelectAcivity gallery = Flows.follow(main, ImageSelectAcivity.class);
        Flows.tapCell((GridView) gallery.findViewById(R.id.grid), 0);
        Flows.returnResult(main, gallery);
        adj = Flows.follow(main, SuitEditorAdjActivity.class);
        assertEquals(Color.GREEN, px(20, 60));
        View work = view(R.id.rel_ed_work_view);
        // Dragging 100 px to the right moves the 40x120 green picture off x 20 and onto x 120.
        Flows.drag(work, 20, 20, 120, 20);
        assertEquals(0, px(20, 60));
        assertEquals(Color.GREEN, px(120, 60));
        work.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_DOWN, 110, 50));
        // 0x100 puts pointer index 1 into the action, so this is the second finger going down.
        work.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_POINTER_DOWN | 0x100, 110, 50, 130, 50));
        // The fingers go from 20 px apart side by side to 60 px apart one above the other: a
        // threefold stretch and a quarter turn.
        work.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_MOVE, 120, 20, 120, 80));
        work.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_POINTER_UP | 0x100, 120, 20, 120, 80));
        work.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_UP, 120, 20));
        // The grown and turned picture now reaches x 250 on row 60 but no longer covers (120,
        // 200).
        assertEquals(Color.GREEN, px(250, 60));
        assertEquals(0, px(120, 200));
    }

    @Test
    public void flipMirrorsThePicture() throws Exception {
        open();
        Flows.click(adj, R.id.ib_col_flipY);
        // The two halves have swapped sides, so flipY mirrors left and right.
        assertEquals(Color.BLUE, px(10, 50));
        assertEquals(Color.RED, px(90, 50));
    }

    @Test
    public void backgroundFromGalleryCameraAndBackgrounds() throws Exception {
        Flows.mediaStore();
        File g = Flows.picture("g.png", 30, 30, Color.GREEN);
        open();
        tool(0);
        sub(0);
        pick();
        background(BitmapFactory.decodeFile(g.getPath()));

        // Granted before sub(1); the camera capture intent is then expected as the next activity
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sub(1);
        Intent camera = shadowOf(adj).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.MAGENTA);
        // Plays the camera's part: writes a magenta PNG to the EXTRA_OUTPUT path, then reports
        // RESULT_OK.
        FileOutputStream os = new FileOutputStream(out.getPath());
        shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        shadowOf(adj).receiveResult(camera, Activity.RESULT_OK, null);
        background(shot);

        // Recreated while the camera is open, the screen still knows the photo's path.
        sub(1);
        camera = shadowOf(adj).getNextStartedActivity();
        adj = ctl.recreate().get();
        shadowOf(adj).receiveResult(camera, Activity.RESULT_OK, null);
        // Opens the background tool again on the recreated screen before picking from the app
        // backgrounds.
        tool(0);

        sub(2);
        pick();
        // The expected bitmap is the first file listed in assets/backgrounds, decoded directly.
        Bitmap bg = BitmapFactory.decodeStream(adj.getAssets().open("backgrounds/" + adj.getAssets().list("backgrounds")[0]));
        background(bg);
    }

    @Test
    public void cropFreehandSquareAndCancel() throws Exception {
        open();
        tool(1);
        sub(1);
        SquareCropActivity square = tool(SquareCropActivity.class);
        square.onBackPressed();
        Flows.returnResult(adj, square);
        // Back in the square crop leaves the picture at its full 100 px width.
        assertEquals(100, picture().getWidth());

        sub(1);
        square = tool(SquareCropActivity.class);
        Flows.click(square, R.id.done_filter_activity);
        Flows.returnResult(adj, square);
        // Done crops the picture to 80 px wide, still red on the left and blue on the right.
        assertEquals(80, picture().getWidth());
        assertEquals(Color.RED, px(10, 40));
        assertEquals(Color.BLUE, px(70, 40));

        sub(0);
        FeatureCutActivity cut = tool(FeatureCutActivity.class);
        View v = ((ViewGroup) cut.findViewById(R.id.feature_cut_area)).getChildAt(0);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // Traces a 40 px square around the centre of the cut view as the freehand outline.
        v.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_DOWN, cx - 20, cy - 20));
        v.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_MOVE, cx + 20, cy - 20));
        v.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_MOVE, cx + 20, cy + 20));
        v.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_MOVE, cx - 20, cy + 20));
        v.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_UP, cx - 20, cy + 20));
        Flows.click(cut, R.id.feature_cut_done);
        Flows.returnResult(adj, cut);
        int w = picture().getWidth();
        // Only a loose range is checked for the cut width; the corners still show red at the left
        // and blue at the right.
        assertTrue(w > 5 && w < 80);
        assertEquals(Color.RED, px(1, 1));
        assertEquals(Color.BLUE, px(w - 2, 1));

        // A crop that arrives immutable is shown, not recycled with the bitmap handed in.
        sub(1);
        square = tool(SquareCropActivity.class);
        Bitmap still = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        still.eraseColor(Color.GREEN);
        // copy(..., false) makes an immutable bitmap, which is delivered through ImageHolder along
        // with RESULT_OK on the crop intent.
        ImageHolder.getInstance().setBitmap(still.copy(Bitmap.Config.ARGB_8888, false));
        shadowOf(adj).receiveResult(square.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Color.GREEN, px(10, 10));
    }

    @Test
    public void eraseDoneReplacesBackCancels() throws Exception {
        open();
        tool(2);
        SuitCropActivity erase = tool(SuitCropActivity.class);
        erase.onBackPressed();
        Flows.returnResult(adj, erase);
        assertEquals(Color.RED, px(10, 50));

        tool(2);
        erase = tool(SuitCropActivity.class);
        View v = ((ViewGroup) erase.findViewById(R.id.suit_crop_area)).getChildAt(0);
        // A stroke across the middle row of the erase view; after Done, the picture is cleared at
        // (10, 50) while (10, 5) stays red.
        Flows.drag(v, 0, v.getHeight() / 2f, v.getWidth(), v.getHeight() / 2f);
        Flows.click(erase, R.id.suit_crop_done);
        Flows.returnResult(adj, erase);
        assertEquals(0, px(10, 50));
        assertEquals(Color.RED, px(10, 5));
    }

    @Test
    public void stickersAddASticker() throws Exception {
        open();
        tool(3);
        pick();
        View stickers = view(R.id.sticker_view_bear);
        // A non-transparent pixel at the centre shows that a sticker was placed there.
        assertNotEquals(0, Flows.snapshot(stickers).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2));
    }

    @Test
    public void saveWithAndWithoutPermission() throws Exception {
        Flows.mediaStore();
        open();
        File folder = new File(adj.getFolderPath("creation"));
        Flows.click(adj, R.id.ib_col_save);
        // Without write permission, saving leaves the creation folder empty.
        assertEquals(0, folder.list().length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Flows.click(adj, R.id.ib_col_save);
        Bitmap saved = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
        // The saved image has the work view's width and keeps the blue right half.
        assertEquals(view(R.id.rel_ed_work_view).getWidth(), saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(90, 50));
    }

    @Test
    public void backClosesFragmentThenPanelThenLeaves() throws Exception {
        Flows.mediaStore();
        open();
        tool(0);
        sub(0);
        // The first back closes the grid and shows the top bar, leaving one panel in frame_top.
        // The second back removes the panel without leaving the screen, and only the third
        // finishes the activity.
        adj.onBackPressed();
        Flows.idle();
        assertNull(view(R.id.grid));
        assertEquals(View.VISIBLE, view(R.id.top_bar_editor).getVisibility());
        assertEquals(1, ((ViewGroup) view(R.id.frame_top)).getChildCount());
        adj.onBackPressed();
        Flows.idle();
        assertEquals(0, ((ViewGroup) view(R.id.frame_top)).getChildCount());
        assertFalse(adj.isFinishing());
        adj.onBackPressed();
        assertTrue(adj.isFinishing());
    }
}
