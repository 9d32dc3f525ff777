/*
 * Robolectric tests for the editor's text and sticker tools: adding, styling and colouring text,
 * symbols, stickers that must be unlocked with a reward, moving stickers and saving them. start()
 * opens FrameEditActivity directly on a 200x200 blue picture. It waits for the picture and keeps
 * the bottom menu, SuitView's work view and its StickerView. The helpers reach buttons by child
 * positions, so they depend on how the layouts are nested. The reward test uses the stub c.a,
 * which hands out one shared b whose setLoaded decides whether a video is available.
 */
package com.lovelyring.photoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.beldarex.BitmapHolder;
import com.beldarex.SuitEditorAdjActivity;
import com.calnodor.TextItemPanel;
import com.google.android.a.a.d.c;
import com.velrenix.photoframes.activity.BaseActivity;
import com.velrenix.photoframes.activity.FrameEditActivity;
import com.view.StickerView;
import com.view.SuitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextAndStickersTest {
    /**
     * Pixel colours expected at the centre of the sticker in cell 0 of the editor's sticker grid
     * (HEART) and cell 1 of the adjust editor's grid (CROWN).
     */
    private static final int HEART = Color.rgb(233, 30, 99), CROWN = Color.rgb(255, 160, 0);
    private FrameEditActivity editor;
    private View bottom, work;
    private StickerView stickers;

    @Before
    public void start() throws Exception {
        Flows.mediaStore();
        Uri photo = Uri.fromFile(Flows.picture("p.png", 200, 200, Color.BLUE));
        // Giving the picture as the intent's data skips the start screen and the gallery.
        editor = Robolectric.buildActivity(FrameEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrameEditActivity.class).setData(photo)).setup().get();
        SuitView suit = (SuitView) editor.findViewById(R.id.suitView);
        Flows.waitUntil(() -> suit.inputBitmap != null);
        bottom = editor.findViewById(R.id.panel_bottommenu);
        work = suit.getView();
        stickers = suit.getStickerView();
    }

    /** Taps item i of an icon row panel. */
    private static void item(View panel, int i) {
        // The icons sit in the first child of the second child of the panel's root, and i counts
        // among them.
        ViewGroup root = (ViewGroup) ((ViewGroup) panel).getChildAt(0);
        ((ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).getChildAt(i).performClick();
        Flows.idle();
    }

    private ViewGroup textTools() {
        // Bottom item 4 opens the text tools. Their panel is the first child of frame_top, and
        // option panels are later added as its child 1.
        item(bottom, 4);
        return (ViewGroup) ((ViewGroup) bottom.findViewById(R.id.frame_top)).getChildAt(0);
    }

    /**
     * Follows child indexes in order: in(v, 0, 1) is child 1 of v's child 0.
     */
    private static View in(View v, int... path) {
        for (int i : path) {
            v = ((ViewGroup) v).getChildAt(i);
        }
        return v;
    }

    /**
     * Down and up at one point with no move count as a tap, which selects or deselects a text.
     */
    private static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_DOWN, x, y));
        v.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_UP, x, y));
    }

    /**
     * Clicks the positive button of the newest dialog, which the sticker tests use to accept
     * watching a video.
     */
    private static void yes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flows.idle();
    }

    private static int at(View v, float x, float y) {
        // Takes a new snapshot on every call, so each pixel reflects the view's current state.
        return Flows.snapshot(v).getPixel((int) x, (int) y);
    }

    private GridView grid(BaseActivity a) {
        return (GridView) a.findViewById(R.id.grid);
    }

    @Test
    public void addNewTextTypesPastesAndSkipsEmpty() {
        ViewGroup tools = textTools();
        item(tools, 0);
        View dialog = editor.getSupportFragmentManager().findFragmentByTag("addtext").getView();
        EditText field = (EditText) dialog.findViewById(R.id.txt_yourName);
        View paste = dialog.findViewById(R.id.paste);
        paste.performClick();
        // Pasting with an empty clipboard shows a toast instead of pasting.
        assertEquals("please copy text", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newRawUri("u", Uri.parse("http://x/")));
        // Clearing the toasts makes the next assertion read a toast from this second paste rather
        // than the first.
        ShadowToast.reset();
        // A clip holding only a URI has no text to paste, so the same toast appears.
        paste.performClick();
        assertEquals("please copy text", ShadowToast.getTextOfLatestToast());
        field.setText("Hi ");
        clip.setPrimaryClip(ClipData.newPlainText("t", "there"));
        // Paste appends the clip's text to what the field holds: "Hi " + "there".
        paste.performClick();
        dialog.findViewById(R.id.okk).performClick();
        Flows.idle();
        StickerView.TextSticker text = stickers.getSelectedText();
        assertEquals("Hi there", text.getText());

        item(tools, 0);
        editor.getSupportFragmentManager().findFragmentByTag("addtext").getView().findViewById(R.id.okk).performClick();
        Flows.idle();
        // OK on an empty field adds no text, so the selected text stays the same object.
        assertSame(text, stickers.getSelectedText());
    }

    @Test
    public void creativeAndSymbolAddSymbols() {
        String[] symbols = editor.getResources().getStringArray(R.array.symbols);
        item(textTools(), 1);
        Flows.tapCell(grid(editor), 2);
        // Grid cell 2 adds the third entry of R.array.symbols as a text, without opening the
        // "text" fragment.
        assertEquals(symbols[2], stickers.getSelectedText().getText());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("text"));
        item(bottom, 2);
        // Bottom item 2 offers the same symbol array: cell 0 gives its first entry.
        Flows.tapCell(grid(editor), 0);
        assertEquals(symbols[0], stickers.getSelectedText().getText());
    }

    @Test
    public void styleActsOnSelectedTextOnly() {
        ViewGroup tools = textTools();
        StickerView.TextSticker text = stickers.addText("Hi");
        // A tap at (2,2), away from the centred text, leaves no text selected.
        tap(work, 2, 2);
        // Without a selection, bold, italic, underline and the three alignments (items 2, 3, 4, 6,
        // 7, 8) each only show this toast and change nothing.
        for (int i : new int[]{2, 3, 4, 6, 7, 8}) {
            ShadowToast.reset();
            item(tools, i);
            assertEquals("Select a text first", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(text.isBold() || text.isItalic() || text.isUnderline());
        assertEquals(Layout.Alignment.ALIGN_NORMAL, text.getAlignment());
        // A tap at the centre selects the text added above.
        tap(work, work.getWidth() / 2f, work.getHeight() / 2f);
        item(tools, 2);
        item(tools, 3);
        item(tools, 4);
        assertTrue(text.isBold() && text.isItalic() && text.isUnderline());
        // Style items toggle: a second tap on bold turns it off.
        item(tools, 2);
        assertFalse(text.isBold());
        item(tools, 7);
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getAlignment());
        item(tools, 8);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text.getAlignment());
        item(tools, 6);
        assertEquals(Layout.Alignment.ALIGN_NORMAL, text.getAlignment());
    }

    @Test
    public void textPanelsSetShadowSizeFontTexture() {
        ViewGroup tools = textTools();
        StickerView.TextSticker text = stickers.addText("Hi");
        item(tools, 5);
        View panel = tools.getChildAt(1);
        View content = panel.findViewById(R.id.frame_text_item_content);
        // Swatch 2 of the shadow panel gives a red shadow with a radius of 12.
        in(content, 0, 0, 0, 2).performClick();
        assertEquals(Color.RED, text.getShadowColor());
        assertEquals(12f, text.getShadowRadius(), 0);
        ((SeekBar) in(content, 0, 1)).setProgress(20);
        // The seek bar's progress becomes the shadow radius directly: 20 gives 20.
        assertEquals(20f, text.getShadowRadius(), 0);
        panel.findViewById(R.id.btn_text_item_close).performClick();
        Flows.idle();
        // The close button removes the option panel from its parent.
        assertNull(panel.getParent());

        item(tools, 9);
        ((SeekBar) in(tools.getChildAt(1).findViewById(R.id.frame_text_item_content), 0)).setProgress(50);
        // On the size panel, progress 50 gives a text size of 60.
        assertEquals(60f, text.getTextSize(), 0);
        item(tools, 10);
        in(tools.getChildAt(1).findViewById(R.id.frame_text_item_content), 0, 0, 1).performClick();
        // Font option 1 sets the serif typeface.
        assertEquals(Typeface.create("serif", Typeface.NORMAL), text.getTypeface());
        item(tools, 12);
        Bitmap plain = Flows.snapshot(stickers);
        in(tools.getChildAt(1).findViewById(R.id.frame_text_item_content), 0, 0, 0).performClick();
        // The first texture option uses checks.png from the app's textures folder and changes how
        // the text is drawn.
        Bitmap texture = BitmapFactory.decodeFile(editor.getFolderPath("textures") + "/checks.png");
        assertTrue(texture.sameAs(text.getTexture()));
        assertFalse(plain.sameAs(Flows.snapshot(stickers)));
        editor.onBackPressed();
        Flows.idle();
        // Back closes the text tools, leaving frame_top empty.
        assertEquals(0, ((ViewGroup) bottom.findViewById(R.id.frame_top)).getChildCount());
    }

    @Test
    public void colourDialogColoursText() {
        ViewGroup tools = textTools();
        StickerView.TextSticker text = stickers.addText("Hi");
        item(tools, 11);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View box = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // In the colour picker's saturation/brightness box, the top-right corner is full
        // saturation and brightness; at hue 0 that is Color.RED.
        box.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_DOWN, box.getWidth(), 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flows.idle();
        assertEquals(Color.RED, text.getColor());
    }

    @Test
    public void lockedStickerNeedsRewardInAdjustEditor() {
        // c.a returns the one shared b, so no video is available for the adjust editor either.
        c.a(editor).setLoaded(false);
        // The adjust editor gets its picture from BitmapHolder, not from its intent.
        BitmapHolder.getInstance().setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        SuitEditorAdjActivity adj = Robolectric.buildActivity(SuitEditorAdjActivity.class).setup().get();
        Flows.idle();
        View view = adj.findViewById(R.id.sticker_view_bear);
        View panel = adj.findViewById(R.id.panel_bottommenu);
        item(panel, 3);
        Flows.tapCell(grid(adj), 1);
        yes();
        assertEquals("No video available right now, try again later", ShadowToast.getTextOfLatestToast());
        // A sticker that is still locked stays at half opacity and is not drawn.
        assertEquals(0.5f, grid(adj).getChildAt(1).getAlpha(), 0);
        assertNotEquals(CROWN, at(view, view.getWidth() / 2f, view.getHeight() / 2f));

        // The same shared b; show uses up this video and runs the reward.
        c.a(adj).setLoaded(true);
        Flows.tapCell(grid(adj), 1);
        yes();
        assertEquals(CROWN, at(view, view.getWidth() / 2f, view.getHeight() / 2f));
        assertNull(adj.getSupportFragmentManager().findFragmentByTag("text"));
        Dialog last = ShadowDialog.getLatestDialog();
        item(panel, 3);
        // Once the reward is granted, the sticker is unlocked and drawn at full opacity.
        assertEquals(1f, grid(adj).getChildAt(1).getAlpha(), 0);
        Flows.tapCell(grid(adj), 1);
        // Tapping an unlocked sticker opens no new dialog.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertNull(adj.getSupportFragmentManager().findFragmentByTag("text"));
    }

    @Test
    public void stickersMoveByTouchAndAreSaved() throws Exception {
        item(bottom, 3);
        Flows.tapCell(grid(editor), 0);
        float x = work.getWidth() / 2f, y = work.getHeight() / 2f;
        assertEquals(HEART, at(work, x, y));
        // Dragging from the sticker's centre moves it by (-60,+30), so its colour leaves the old
        // spot.
        Flows.drag(work, x, y, x - 60, y + 30);
        x -= 60;
        y += 30;
        assertEquals(HEART, at(work, x, y));
        assertNotEquals(HEART, at(work, x + 60, y - 30));
        assertNotEquals(HEART, at(work, x, y - 80));
        work.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_DOWN, x, y));
        // The second finger starts 40 px to the right of the first.
        work.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 40, y));
        // Moving it to 80 px below the first doubles the finger distance and turns it 90 degrees.
        // The larger sticker then covers the point 80 px above, which it did not cover before.
        work.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_MOVE, x, y, x, y + 80));
        work.dispatchTouchEvent(Flows.touch(MotionEvent.ACTION_UP, x, y));
        assertEquals(HEART, at(work, x, y - 80));

        ImageView photo = (ImageView) editor.findViewById(R.id.suit_bg);
        float[] before = new float[9], after = new float[9];
        photo.getImageMatrix().getValues(before);
        // A drag starting at (4,4), off the sticker, moves the picture layer by 30 px instead.
        Flows.drag(work, 4, 4, 34, 4);
        photo.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.5f);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Flows.click(editor, R.id.ib_col_save);
        // The saved file's path is read from the IMG_PATH extra of the next activity the editor
        // starts.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivity().getStringExtra("IMG_PATH"));
        // In the saved image the heart is at the same coordinates as on screen, after the move and
        // the enlargement.
        assertEquals(HEART, saved.getPixel((int) x, (int) y - 80));
    }
}
