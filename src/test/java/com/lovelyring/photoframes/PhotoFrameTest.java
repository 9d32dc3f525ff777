/*
 * Exercises the photo frame screen through its tool strip, where the child index picks the tool.
 * Index 0 is the text panel, 1 text fragment, 2 gallery photo, 3 background, 4 magic brush and 5
 * stickers. Panels appear as the first child of frame_top, and fragments are looked up under the
 * tag "text" whatever their type. The tests also cover brush colours and the settings dialog,
 * saving the work area to the creation folder, and the order in which back closes layers. open
 * must run first because every helper reads pf.
 */
package com.lovelyring.photoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.calnodor.TextToolPanel;
import com.gallery.activity.GalleryFragment;
import com.stickers.StickersFragment;
import com.valnoro.BrushManager;
import com.valnoro.BrushPrefs;
import com.velrenix.photoframes.activity.BaseActivity;
import com.velrenix.photoframes.activity.PhotoFrameActivity;
import com.velrenix.photoframes.common.BackgroundFragment;
import com.velrenix.photoframes.common.TextFragment;
import com.zendebex.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhotoFrameTest {
    private PhotoFrameActivity pf;

    private void open() {
        android.app.Activity main = Flows.launch();
        Flows.click(main, R.id.btn_photo_frame);
        pf = Flows.follow(main, PhotoFrameActivity.class);
    }

    private View view(int id) {
        return pf.findViewById(id);
    }

    /**
     * Taps the tool at index i of the icon strip; the mapping from index to tool is given above.
     */
    private void tool(int i) {
        ((ViewGroup) view(R.id.ln_icon_list)).getChildAt(i).performClick();
        Flows.idle();
    }

    private View overlay() {
        ViewGroup top = (ViewGroup) view(R.id.frame_top);
        // Returns null when no panel is open.
        return top.getChildCount() == 0 ? null : top.getChildAt(0);
    }

    private Fragment fragment() {
        return pf.getSupportFragmentManager().findFragmentByTag("text");
    }

    /**
     * Opens a tool, checks its fragment type, taps the first grid cell and expects the fragment to
     * close.
     */
    private void pick(int tool, Class<?> type) {
        tool(tool);
        assertTrue(type.isInstance(fragment()));
        Flows.tapCell((GridView) view(R.id.grid), 0);
        assertNull(fragment());
    }

    private Bitmap bitmap(Object drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Opens the brush panel and taps item i. Index brushIcons.length is the extra last item, which
     * opens the settings dialog.
     */
    private View brush(int i) {
        tool(4);
        View b = ((ViewGroup) overlay().findViewById(R.id.ln_pn_filter_con)).getChildAt(i);
        b.performClick();
        Flows.idle();
        return b;
    }

    /**
     * The asset name of brush 0 is the key under which BrushPrefs stores its auto flag and colour.
     */
    private String key() {
        return BrushManager.getInstance(pf).getBrush(0).getAssetName();
    }

    @Test
    public void textPanelOpensAndRetapDoesNothing() throws Exception {
        open();
        tool(0);
        View panel = overlay();
        assertTrue(panel instanceof TextToolPanel);
        tool(0);
        // Tapping the tool again keeps the same panel instance instead of rebuilding it.
        assertSame(panel, overlay());
    }

    @Test
    public void symbolPhotoGreetingStickersPickAndWorkAgain() throws Exception {
        Flows.mediaStore();
        final File photo = Flows.picture("p.png", 30, 40, Color.GREEN);
        open();
        pick(1, TextFragment.class);
        assertNotNull(pf.getStickerView().getSelectedText());
        // Picking a second time shows the tool still opens after one use.
        pick(1, TextFragment.class);

        pick(2, GalleryFragment.class);
        Flows.waitUntil(() -> ((ImageView) view(R.id.frame_photo)).getDrawable() != null);
        // sameAs compares pixels with the decoded file, not just the sizes.
        assertTrue(bitmap(((ImageView) view(R.id.frame_photo)).getDrawable()).sameAs(BitmapFactory.decodeFile(photo.getPath())));
        pick(2, GalleryFragment.class);

        pick(3, BackgroundFragment.class);
        final Bitmap bg = BitmapFactory.decodeStream(pf.getAssets().open("backgrounds/" + pf.getAssets().list("backgrounds")[0]));
        Flows.waitUntil(() -> view(R.id.frame_work_view).getBackground() instanceof BitmapDrawable);
        assertTrue(bitmap(view(R.id.frame_work_view).getBackground()).sameAs(bg));
        pick(3, BackgroundFragment.class);

        pick(5, StickersFragment.class);
        // Picking a sticker leaves no text selected.
        assertNull(pf.getStickerView().getSelectedText());
        pick(5, StickersFragment.class);
    }

    /**
     * Drags across the work view from x 30 to 290 at row y, then snapshots the brush layer and
     * collects every non-transparent colour in that row.
     */
    private Set<Integer> paint(int y) {
        View work = view(R.id.frame_work_view);
        Flows.drag(work, 30, y, 290, y);
        Bitmap shot = Flows.snapshot(view(R.id.magic_brush_view));
        Set<Integer> colors = new HashSet<>();
        for (int x = 0; x < shot.getWidth(); x++) {
            int c = shot.getPixel(x, y);
            // Alpha is forced to opaque so only the hue counts: 0x80112233 becomes 0xFF112233.
            if (Color.alpha(c) > 0) colors.add(c | 0xFF000000);
        }
        return colors;
    }

    @Test
    public void magicBrushPaintsAutoAndStoredColours() throws Exception {
        open();
        tool(4);
        ViewGroup row = (ViewGroup) overlay().findViewById(R.id.ln_pn_filter_con);
        assertTrue(overlay() instanceof PhotoPicker);
        assertEquals(BaseActivity.brushIcons.length + 1, row.getChildCount());
        // No brush is chosen yet, so a drag paints nothing.
        assertTrue(paint(60).isEmpty());
        row.getChildAt(0).performClick();
        Set<Integer> auto = paint(60);
        // Auto colour paints more than five distinct colours along one stroke.
        assertTrue(auto.size() > 5);
        BrushPrefs.setFlag(pf, key(), false);
        BrushPrefs.setColor(pf, key(), Color.BLUE);
        // Row 160 keeps this stroke apart from the auto stroke at 60. With blue stored and auto
        // off, every painted pixel has no red or green.
        for (int c : paint(160)) {
            assertEquals(0, Color.red(c) | Color.green(c));
        }
        // Without this check, the loop above would also pass when nothing was painted.
        assertFalse(paint(160).isEmpty());
    }

    @Test
    public void brushSettingsToggleAutoAndPickColour() throws Exception {
        open();
        brush(BaseActivity.brushIcons.length);
        Dialog d = ShadowDialog.getLatestDialog();
        // Lets the dialog lay out its list rows before they are read.
        Flows.idle();
        ViewGroup list = (ViewGroup) d.findViewById(R.id.recycler_brush_setting);
        assertEquals(BaseActivity.brushIcons.length, list.getChildCount());
        View toggle = list.getChildAt(0).findViewById(R.id.switch_setting_item);
        ViewGroup swatch = (ViewGroup) list.getChildAt(0).findViewById(R.id.select_c_brush_sett_item);
        swatch.performClick();
        // The swatch refuses to open while auto colour is on.
        assertEquals("Please off Auto Color first...", ShadowToast.getTextOfLatestToast());
        toggle.performClick();
        assertFalse(BrushPrefs.getFlag(pf, key()));
        swatch.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Flows.idle();
        View hue = picker.findViewById(R.id.ambilwarna_viewHue);
        // On AmbilWarna's hue bar, hue falls from 360 at the top. A third of the way down gives
        // 360 - 120 = 240, which is pure blue.
        hue.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_DOWN, 1, hue.getHeight() / 3f));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flows.idle();
        assertEquals(Color.BLUE, BrushPrefs.getColor(pf, key()));
        assertEquals(Color.BLUE, ((ColorDrawable) swatch.getChildAt(0).getBackground()).getColor());
        toggle.performClick();
        assertTrue(BrushPrefs.getFlag(pf, key()));
    }

    @Test
    public void saveWritesWorkAreaWithStickersAndStrokes() throws Exception {
        Flows.mediaStore();
        open();
        pick(3, BackgroundFragment.class);
        Flows.waitUntil(() -> view(R.id.frame_work_view).getBackground() instanceof BitmapDrawable);
        brush(0);
        BrushPrefs.setFlag(pf, key(), false);
        BrushPrefs.setColor(pf, key(), Color.BLUE);
        paint(30);
        pick(5, StickersFragment.class);
        // Write permission is granted so the save click writes the file instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View work = view(R.id.frame_work_view);
        // Before saving, the selected sticker draws a grey outline in the work area.
        assertTrue(outlinePixels(Flows.snapshot(work)) > 0);
        Flows.click(pf, R.id.ib_frame_save);
        File[] saved = new File(pf.getFolderPath("creation")).listFiles();
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved PNG has no outline, and it matches a snapshot taken after the save, so the
        // outline is gone from the screen too.
        assertEquals(0, outlinePixels(png));
        assertTrue(png.sameAs(Flows.snapshot(work)));
        boolean stroke = false;
        // The blue stroke at row 30 must be bluer, by more than 20, than the row near the bottom
        // edge at some x in the painted span.
        for (int x = 30; x < 290; x++) {
            stroke |= Color.blue(png.getPixel(x, 30)) > Color.blue(png.getPixel(x, work.getHeight() - 3)) + 20;
        }
        assertTrue(stroke);
        Bitmap heart = BitmapFactory.decodeStream(pf.getAssets().open("stickers/heart.png"));
        // The sticker is centred: the work area's centre matches one pixel of the heart asset.
        assertEquals(heart.getPixel(48, 48), png.getPixel(work.getWidth() / 2, work.getHeight() / 2));
    }

    /** The pixels in the grey of the selected sticker's outline. */
    private static int outlinePixels(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // Only exact Color.GRAY matches are counted; other greys are ignored.
                n += b.getPixel(x, y) == Color.GRAY ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void backClosesFragmentThenPanelThenLeaves() throws Exception {
        open();
        tool(1);
        // Each back press closes one layer, first the fragment, then the brush panel, then the
        // text panel.
        pf.onBackPressed();
        Flows.idle();
        assertNull(fragment());
        brush(0);
        pf.onBackPressed();
        Flows.idle();
        assertNull(overlay());
        tool(0);
        pf.onBackPressed();
        Flows.idle();
        assertNull(overlay());
        assertFalse(pf.isFinishing());
        // Only a back press with nothing open finishes the activity.
        pf.onBackPressed();
        assertTrue(pf.isFinishing());
    }
}
