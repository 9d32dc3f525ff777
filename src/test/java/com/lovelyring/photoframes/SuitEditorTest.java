/*
 * Robolectric tests that drive the suit editor (FrameEditActivity with its SuitView) through the
 * app's screens and check what the user would see. Each test first calls open(), which writes a
 * 240x320 picture with a red left half and a blue right half. open() then goes from MainActivity
 * through the gallery into the editor and stores the editor, its controller, the SuitView and the
 * crop intent started at launch in fields. The tests then read pixels of the picture layer, values
 * of its image matrix, dialogs, toasts and written files. One test points the static
 * AppConstants.suitServerUrl at a local HttpServer, and reset() puts the empty value back after
 * every test.
 */
package com.lovelyring.photoframes;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.beldarex.SquareCropActivity;
import com.featurecrop.activity.FeatureCutActivity;
import com.featurecrop.data.CropPoints;
import com.gallery.activity.ImageSelectAcivity;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velrenix.photoframes.activity.*;
import com.velrenix.photoframes.common.AppConstants;
import com.view.SuitView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class SuitEditorTest {
    /**
     * The two colours of open()'s picture halves, used to tell which side of the picture ends up
     * at a given pixel.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    /**
     * These four fields are set only by open(), so each test must call it before using them.
     */
    private FrameEditActivity ed;
    private ActivityController<FrameEditActivity> ctl;
    private SuitView sv;
    private Intent cropIntent;

    @After
    public void reset() {
        // Only onlineSuitsDownloadOnceAndServerDown sets a server URL; clearing it here keeps the
        // next test from reaching a stopped server.
        AppConstants.suitServerUrl = "";
    }

    /** Opens the suit editor from the start screen on a 240x320 picture, left half red, right half blue. */
    private void open() throws Exception {
        Flows.mediaStore();
        File f = Flows.picture("a.png", 240, 320, BLUE);
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        Canvas c = new Canvas(b);
        // Clipping to columns 0 to 119 makes drawColor paint only the left half red; the right
        // half keeps the BLUE from eraseColor.
        c.clipRect(0, 0, 120, 320);
        c.drawColor(RED);
        // Overwrites the plain blue file made just above with the two-coloured PNG, before any
        // screen reads it.
        write(b, f);
        MainActivity main = Flows.launch();
        Flows.click(main, R.id.btn_suit_editor);
        pick(main);
        ctl = Flows.start(main, FrameEditActivity.class);
        ed = ctl.get();
        sv = (SuitView) ed.findViewById(R.id.suitView);
        // The editor fills inputBitmap after it starts, so sv's picture is not usable until this
        // condition holds.
        Flows.waitUntil(() -> sv.inputBitmap != null);
        // The editor starts the crop screen as soon as it opens. Robolectric's
        // getNextStartedActivity removes the intent from the started-activity queue, so a later
        // call does not return it again.
        cropIntent = shadowOf(ed).getNextStartedActivity();
    }

    /**
     * Taps the first cell of the gallery started by from and delivers its result to from; it works
     * from the start screen and from the editor.
     */
    private static void pick(Activity from) {
        ImageSelectAcivity gallery = Flows.follow(from, ImageSelectAcivity.class);
        Flows.tapCell((GridView) gallery.findViewById(R.id.grid), 0);
        Flows.returnResult(from, gallery);
    }

    private static void write(Bitmap b, File f) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void tap(int rowId, int i) {
        ViewGroup row = (ViewGroup) ed.findViewById(rowId);
        // A negative index counts from the end: with 5 children, -1 selects child 4. The online
        // suits entry is reached this way.
        row.getChildAt(i < 0 ? row.getChildCount() + i : i).performClick();
        Flows.idle();
    }

    /**
     * Snapshot of suit_bg, the picture layer inside SuitView, so checks on it ignore the suit
     * drawn over it.
     */
    private Bitmap layer() {
        return Flows.snapshot(sv.findViewById(R.id.suit_bg));
    }

    /**
     * Returns the nine values of the picture layer's image matrix, to be read with Matrix.MTRANS_X
     * and the other index constants.
     */
    private float[] matrix() {
        float[] v = new float[9];
        ((ImageView) sv.findViewById(R.id.suit_bg)).getImageMatrix().getValues(v);
        return v;
    }

    /**
     * The cast expects the support-library AlertDialog, which is the kind this editor shows.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Decodes a suit bundled under assets/suits/, for comparing with SuitView.sourceBitmap.
     */
    private static Bitmap asset(String name) throws Exception {
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("suits/" + name));
    }

    @Test
    public void startShowsPictureWholeAndCrops() throws Exception {
        open();
        // If the 240-wide picture is centred at x, its left edge is at x-120. So x-110 lies 10 px
        // into the red half and x+110 lies 10 px inside the blue half's right edge.
        int x = sv.getWidth() / 2;
        assertEquals(RED, layer().getPixel(x - 110, 10));
        assertEquals(BLUE, layer().getPixel(x + 110, 290));
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        AlertDialog hint = dialog();
        assertTrue(hint.isShowing());
        // The positive button closes the hint only for now; see the check at the end of this test.
        hint.getButton(BUTTON_POSITIVE).performClick();

        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // Backing out of the crop screen must leave the full 240-pixel picture in place.
        crop.onBackPressed();
        Flows.returnResult(ed, crop);
        assertEquals(240, sv.inputBitmap.getWidth());

        crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        Flows.returnResult(ed, crop);
        // 192 is four fifths of 240: the picture that comes back from the crop screen's second
        // button is narrower.
        Flows.waitUntil(() -> sv.inputBitmap.getWidth() == 192);
        // The same hint dialog shows again once the cropped picture arrives. The neutral button,
        // tested in galleryReplacesPictureAndHintStopsWhenAsked, stops it.
        assertTrue(hint.isShowing());
    }

    @Test
    public void suitsPanelAndLandscapeSuit() throws Exception {
        open();
        // With no choice made, the editor shows the suit_1 asset.
        assertTrue(sv.sourceBitmap.sameAs(asset("suit_1.png")));
        tap(R.id.ln_icon_list, 0);
        tap(R.id.ln_pn_filter_con, 3);
        // Advances the main looper's clock by two seconds so that work the panel schedules with a
        // delay runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The landscape suit is shown turned by 90 degrees, so the asset's width becomes the shown
        // bitmap's height. The save and mirror buttons turn with it.
        assertEquals(asset("suit_9_landscape.png").getWidth(), sv.sourceBitmap.getHeight());
        assertEquals(90f, ed.findViewById(R.id.ib_col_save).getRotation(), 0);
        assertEquals(90f, ed.findViewById(R.id.ib_col_flipX).getRotation(), 0);
        tap(R.id.ln_pn_filter_con, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sv.sourceBitmap.sameAs(asset("suit_2.png")));
        // Choosing a portrait suit turns the buttons back to 0 degrees.
        assertEquals(0f, ed.findViewById(R.id.ib_col_save).getRotation(), 0);
    }

    @Test
    public void dragMovesPinchScalesAndRotates() throws Exception {
        open();
        float[] m = matrix();
        Flows.drag(sv, 100, 100, 150, 130);
        // Dragging from (100,100) to (150,130) moves the picture by exactly (+50,+30); 0.5 allows
        // for float rounding.
        assertEquals(m[Matrix.MTRANS_X] + 50, matrix()[Matrix.MTRANS_X], 0.5);
        assertEquals(m[Matrix.MTRANS_Y] + 30, matrix()[Matrix.MTRANS_Y], 0.5);

        // Putting pointer index 1 into the action bits makes POINTER_DOWN and POINTER_UP refer to
        // the second finger.
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        sv.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_DOWN, 100, 150));
        // The two fingers start level, 100 px apart: (100,150) and (200,150).
        sv.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_POINTER_DOWN | pointer, 100, 150, 200, 150));
        // They move to (150,50) and (150,250): upright and 200 px apart. That is twice the
        // distance at 90 degrees to the start.
        sv.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_MOVE, 150, 50, 150, 250));
        sv.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_POINTER_UP | pointer, 150, 50, 150, 250));
        sv.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_UP, 150, 50));
        m = matrix();
        // Starting from scale 1, a scale of 2 with a 90-degree turn gives MSCALE_X = 2·cos 90° = 0
        // and MSKEW_Y = 2·sin 90° = 2.
        assertEquals(0, m[Matrix.MSCALE_X], 0.01);
        assertEquals(2, m[Matrix.MSKEW_Y], 0.01);
    }

    @Test
    public void mirrorFlipsPicture() throws Exception {
        open();
        // 10 px inside the picture's left edge, which starts in the red half.
        int x = sv.getWidth() / 2 - 110;
        assertEquals(RED, layer().getPixel(x, 10));
        Flows.click(ed, R.id.ib_col_flipX);
        // After the horizontal mirror, the blue half lies at the same pixel.
        assertEquals(BLUE, layer().getPixel(x, 10));
    }

    @Test
    public void galleryReplacesPictureAndHintStopsWhenAsked() throws Exception {
        open();
        AlertDialog hint = dialog();
        // The neutral button asks the hint not to come back; the last assertion checks that it
        // stays closed after a new picture.
        hint.getButton(BUTTON_NEUTRAL).performClick();
        Flows.picture("g.png", 100, 100, Color.GREEN);
        // In this editor the ib_col_flipY button starts the gallery, which pick then answers.
        Flows.click(ed, R.id.ib_col_flipY);
        pick(ed);
        // The 100x100 width tells that the green picture has replaced the 240x320 one.
        Flows.waitUntil(() -> sv.inputBitmap.getWidth() == 100);
        assertEquals(Color.GREEN, sv.inputBitmap.getPixel(50, 50));
        assertFalse(hint.isShowing());
    }

    @Test
    public void onlineSuitsDownloadOnceAndServerDown() throws Exception {
        Bitmap suit = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        suit.eraseColor(Color.MAGENTA);
        File served = File.createTempFile("suit", ".png");
        write(suit, served);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One-element arrays let the test flip these flags while the handler lambda, which may
        // only capture effectively final locals, reads them.
        boolean[] servesB = {false}, holdC = {false};
        CompletableFuture<Boolean> answerC = new CompletableFuture<>();
        server.createContext("/", h -> {
            String path = h.getRequestURI().getPath();
            if (path.endsWith("c.png") && holdC[0]) {
                // While holdC is set, a request for c.png blocks here until the test completes
                // answerC, which keeps that download open.
                answerC.join();
            }
            // The .json request gets a list of three suit paths; every other path gets the served
            // PNG's bytes.
            byte[] body = path.endsWith(".json") ? "[\"s/a.png\",\"s/b.png\",\"s/c.png\"]".getBytes()
                    : java.nio.file.Files.readAllBytes(served.toPath());
            // && binds before ||. b.png gets 404 until servesB is set, and c.png gets 404 unless
            // holdC is set. The handler still sends the body after a 404.
            boolean missing = path.endsWith("b.png") && !servesB[0] || path.endsWith("c.png") && !holdC[0];
            h.sendResponseHeaders(missing ? 404 : 200, body.length);
            h.getResponseBody().write(body);
            h.close();
        });
        server.start();
        AppConstants.suitServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        open();
        // The list entry "s/a.png" is expected to be stored locally as suits/sa.png.
        File file = new File(ed.getFolderPath("suits"), "sa.png");
        // In the first pass the suit is downloaded as magenta. The test then overwrites the local
        // file with green while the server still serves magenta. In the second pass, seeing green
        // proves the stored file is used and the suit is not downloaded again.
        for (int color : new int[] {Color.MAGENTA, Color.GREEN}) {
            pickOnline(0);
            Flows.waitUntil(() -> sv.sourceBitmap.getPixel(30, 40) == color);
            assertNull(ed.getSupportFragmentManager().findFragmentByTag("text"));
            assertEquals(color, BitmapFactory.decodeFile(file.getPath()).getPixel(30, 40));
            suit.eraseColor(Color.GREEN);
            write(suit, file);
        }
        // A failed download keeps no file, so the pick once served downloads and shows the suit.
        File failed = new File(ed.getFolderPath("suits"), "sb.png");
        pickOnline(1);
        Flows.waitUntil(() -> !failed.exists());
        servesB[0] = true;
        pickOnline(1);
        Flows.waitUntil(() -> sv.sourceBitmap.getPixel(30, 40) == Color.MAGENTA);
        assertEquals(Color.MAGENTA, BitmapFactory.decodeFile(failed.getPath()).getPixel(30, 40));
        // A download cleared when the screen stops keeps no empty file, and starts again with it.
        File stopped = new File(ed.getFolderPath("suits"), "sc.png");
        holdC[0] = true;
        pickOnline(2);
        // Stops the screen while the server is still holding the c.png response.
        ctl.pause().stop();
        assertFalse(stopped.exists());
        // Releases the held handler. With holdC still set, missing is false for c.png, so it now
        // answers 200.
        answerC.complete(true);
        ctl.start().resume();
        // After the screen restarts, the download runs again and leaves a file that is not empty.
        Flows.waitUntil(() -> stopped.length() > 0);
        server.stop(0);
        tap(R.id.ln_icon_list, 0);
        tap(R.id.ln_pn_filter_con, -1);
        // With the server stopped, opening the online list ends in this toast.
        Flows.waitUntil(() -> "Could not load suits".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the online suit list from the suits panel and picks a suit once both are listed. */
    private void pickOnline(int position) throws Exception {
        tap(R.id.ln_icon_list, 0);
        // The last cell of the suits panel opens the online list.
        tap(R.id.ln_pn_filter_con, -1);
        GridView grid = (GridView) ed.findViewById(R.id.grid);
        // Three cells means all entries of the served JSON list are shown.
        Flows.waitUntil(() -> grid.getCount() == 3);
        Flows.tapCell(grid, position);
    }

    @Test
    public void cropPanelFreehandAndSquare() throws Exception {
        open();
        tap(R.id.ln_icon_list, 1);
        // Crop panel item 0 starts FeatureCutActivity for a freehand cut.
        tap(R.id.ln_pn_filter_con, 0);
        FeatureCutActivity cut = Flows.follow(ed, FeatureCutActivity.class);
        // Pressing done before drawing an outline shows a toast and keeps the cut screen open.
        Flows.click(cut, R.id.feature_cut_done);
        assertEquals("Please draw around the part to cut", ShadowToast.getTextOfLatestToast());
        assertFalse(cut.isFinishing());
        View area = ((ViewGroup) cut.findViewById(R.id.feature_cut_area)).getChildAt(0);
        float w = area.getWidth(), h = area.getHeight();
        // The outline runs from (30%,30%) to (70%,30%) to (30%,70%), a triangle whose right-angle
        // corner is at the top left.
        area.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_DOWN, w * .3f, h * .3f));
        area.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_MOVE, w * .7f, h * .3f));
        area.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_MOVE, w * .3f, h * .7f));
        area.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_UP, w * .3f, h * .7f));
        Flows.click(cut, R.id.feature_cut_done);
        Flows.returnResult(ed, cut);
        Bitmap in = sv.inputBitmap;
        // The cut is narrower than the picture. Its top-left corner is red and a pixel three
        // quarters across the top row is blue. Its bottom-right corner lies outside the triangle
        // and is transparent.
        assertTrue(in.getWidth() < 240);
        assertEquals(RED, in.getPixel(2, 2));
        assertEquals(BLUE, in.getPixel(in.getWidth() * 3 / 4, 2));
        assertEquals(0, Color.alpha(in.getPixel(in.getWidth() - 3, in.getHeight() - 3)));
        float top = 1e9f;
        for (PointF p : CropPoints.points) {
            top = Math.min(top, p.y);
        }
        // The cut's top is moved up by the topmost outline y, cast to int, so a top point at
        // y=96.4 gives a translation of -96.
        assertEquals(-(int) top, matrix()[Matrix.MTRANS_Y], 0);
        // Centred horizontally using integer division: a cut 150 wide in a view 400 wide gives 200
        // - 75 = 125.
        assertEquals(sv.getWidth() / 2 - in.getWidth() / 2, matrix()[Matrix.MTRANS_X], 0);

        tap(R.id.ln_pn_filter_con, 0);
        cut = Flows.follow(ed, FeatureCutActivity.class);
        cut.onBackPressed();
        Flows.returnResult(ed, cut);
        assertEquals("you have canceled", ShadowToast.getTextOfLatestToast());
        // Cancelling the cut keeps the very same bitmap object, not a copy.
        assertSame(in, sv.inputBitmap);

        // Back is pressed first and changes nothing. Done then crops the picture to a square.
        for (int id : new int[] {R.id.back_filter_activity, R.id.done_filter_activity}) {
            tap(R.id.ln_pn_filter_con, 1);
            SquareCropActivity square = Flows.follow(ed, SquareCropActivity.class);
            Flows.click(square, id);
            Flows.returnResult(ed, square);
        }
        // The square side is 0.8 of the shorter side: a 100x150 cut gives an 80x80 square.
        int side = (int) (0.8f * Math.min(in.getWidth(), in.getHeight()));
        assertEquals(side, sv.inputBitmap.getWidth());
        assertEquals(side, sv.inputBitmap.getHeight());

        // With no outline points the cut is placed 100 px down, centred.
        CropPoints.points.clear();
        sv.setSuitInputBitmapOnFeatureCrop(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        // The 60 px tall bitmap is centred 100 px down, so its top is at 100 - 30 = 70. Its x is
        // the view centre minus half of 40.
        assertEquals(100 - 30, matrix()[Matrix.MTRANS_Y], 0);
        assertEquals(sv.getWidth() / 2 - 20, matrix()[Matrix.MTRANS_X], 0);
    }

    @Test
    public void saveAsksPermissionThenSavesPng() throws Exception {
        open();
        File dir = new File(ed.getFolderPath("creation"));
        Flows.click(ed, R.id.ib_col_save);
        // Without the write permission, the first save writes nothing and asks for
        // WRITE_EXTERNAL_STORAGE.
        assertEquals(0, dir.list().length);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(ed).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Flows.click(ed, R.id.ib_col_save);
        File png = dir.listFiles()[0];
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // The saved PNG must equal a snapshot of the whole SuitView view, so the suit and the
        // picture are saved together.
        assertTrue(saved.sameAs(Flows.snapshot(sv.getView())));
        Cursor rows = ed.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[] {png.getPath()}, null);
        // The save also adds exactly one media store row whose DATA is the file's path.
        assertEquals(1, rows.getCount());
        PreviewActivity preview = Flows.follow(ed, PreviewActivity.class);
        ImageView shown = (ImageView) preview.findViewById(R.id.preview_image);
        // After saving, the editor starts PreviewActivity, which shows the saved image.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(saved));
    }

    @Test
    public void backClosesFragmentThenPanelThenAsks() throws Exception {
        open();
        // Icon 3 opens the fragment tagged "text"; the first back press closes only that fragment.
        tap(R.id.ln_icon_list, 3);
        assertNotNull(ed.getSupportFragmentManager().findFragmentByTag("text"));
        ed.onBackPressed();
        Flows.idle();
        assertNull(ed.getSupportFragmentManager().findFragmentByTag("text"));
        tap(R.id.ln_icon_list, 0);
        ViewGroup top = (ViewGroup) ed.findViewById(R.id.frame_top);
        // Icon 0 adds one panel to frame_top; the second back press removes it.
        assertEquals(1, top.getChildCount());
        ed.onBackPressed();
        Flows.idle();
        assertEquals(0, top.getChildCount());
        // Once nothing is open, back asks for confirmation. The positive button keeps the editor
        // open (checked at the top of the next pass) and the neutral one finishes it.
        for (int button : new int[] {BUTTON_POSITIVE, BUTTON_NEUTRAL}) {
            assertFalse(ed.isFinishing());
            ed.onBackPressed();
            AlertDialog d = dialog();
            assertTrue(d.isShowing());
            assertEquals("Are you sure to go back?",
                    ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
            d.getButton(button).performClick();
            Flows.idle();
        }
        assertTrue(ed.isFinishing());
    }
}
