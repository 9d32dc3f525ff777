/*
 * Checks the saved-pictures screen: that it lists files in the app's image folder, that a tap
 * opens a preview with the file's path, and that a long-press menu deletes the file and its
 * MediaStore row. Each test first creates pictures with save, then calls open, which launches a
 * fresh MainActivity and follows its button into FolderActivity, storing it in the folder field.
 * The grid is read only after open has waited for both its item count and its laid-out cells.
 */
package com.lovelyring.photoframes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrenix.photoframes.activity.FolderActivity;
import com.velrenix.photoframes.activity.MainActivity;
import com.velrenix.photoframes.activity.PreviewActivity;
import com.velrenix.photoframes.common.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open, so a test must call open before reading it.
     */
    private FolderActivity folder;

    /**
     * Flows.picture writes the file to the cache folder and registers it there. This moves the
     * file into the image folder and rewrites the row's _data, matched by the old path, so the
     * MediaStore and the folder agree.
     */
    private String save(String name, int color) throws Exception {
        File f = Flows.picture(name, 60, 60, color);
        File to = new File(FileUtils.getImageFolder(app), name);
        f.renameTo(to);
        ContentValues v = new ContentValues();
        v.put("_data", to.getPath());
        app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v, "_data = ?", new String[]{f.getPath()});
        return to.getPath();
    }

    private GridView open(int count) throws Exception {
        MainActivity main = Flows.launch();
        Flows.click(main, R.id.btn_my_pictures);
        folder = Flows.follow(main, FolderActivity.class);
        GridView grid = (GridView) folder.findViewById(R.id.gridview);
        // Waits for adapter items and for laid-out children, because tapCell and getChildAt need
        // real cells. With count 0 it only waits for an empty grid.
        Flows.waitUntil(() -> grid.getCount() == count && grid.getChildCount() == count);
        return grid;
    }

    /**
     * Every picture is one solid colour, so pixel (5, 5) of the cell's bitmap gives that colour.
     */
    private static int shown(View cell) {
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageview_suit_frag_row)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * Searches depth-first and returns the first ListView in v or its descendants, or null. The
     * loop stops once one is found.
     */
    private static ListView list(View v) {
        ListView l = v instanceof ListView ? (ListView) v : null;
        for (int i = 0; l == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            l = list(((ViewGroup) v).getChildAt(i));
        }
        return l;
    }

    @Test
    public void listsEveryFileInCreation() throws Exception {
        Flows.mediaStore();
        GridView empty = open(0);
        // Gives a late load time to add rows before the grid is checked to be still empty.
        Thread.sleep(200);
        Flows.idle();
        assertEquals(0, empty.getCount());
        save("a.png", Color.RED);
        save("b.png", Color.BLUE);
        // A new launch makes the folder screen load again, so it now finds both files.
        GridView grid = open(2);
        // Glide 4.0.0 may fail a load whose job a re-bind cancelled ("Stream Closed"); re-binding
        // the cells retries it, as scrolling would.
        Flows.waitUntil(() -> {
            grid.invalidateViews();
            return ((ImageView) grid.getChildAt(0).findViewById(R.id.imageview_suit_frag_row)).getDrawable() != null
                    && ((ImageView) grid.getChildAt(1).findViewById(R.id.imageview_suit_frag_row)).getDrawable() != null;
        });
        for (int i = 0; i < 2; i++) {
            // The listing order is not assumed: the expected colour comes from each item's file
            // name.
            assertEquals(((String) grid.getItemAtPosition(i)).endsWith("a.png") ? Color.RED : Color.BLUE, shown(grid.getChildAt(i)));
        }
    }

    @Test
    public void tapOpensPreview() throws Exception {
        Flows.mediaStore();
        String path = save("a.png", Color.GREEN);
        Flows.tapCell(open(1), 0);
        // peek leaves the intent queued, so follow can still take it.
        Intent i = shadowOf(folder).peekNextStartedActivity();
        assertEquals(path, i.getStringExtra("IMG_PATH"));
        assertEquals("FOLDER", i.getStringExtra("FOLDER_ACTIVITY"));
        PreviewActivity p = Flows.follow(folder, PreviewActivity.class);
        ImageView img = (ImageView) p.findViewById(R.id.preview_image);
        assertEquals(Color.GREEN, ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void longPressDeletes() throws Exception {
        Flows.mediaStore();
        String a = save("a.png", Color.RED);
        String b = save("b.png", Color.BLUE);
        GridView grid = open(2);
        // Finds the cell that holds a, since the test does not fix the listing order.
        int at = grid.getItemAtPosition(0).equals(a) ? 0 : 1;
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(at), at, 0);
        Flows.idle();
        ShadowWindowManagerImpl wm = Shadow.extract(folder.getWindowManager());
        // The long-press menu is the most recently added window. Its first row is the entry the
        // asserts below expect to delete.
        ListView menu = list(wm.getViews().get(wm.getViews().size() - 1));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Flows.idle();
        assertEquals(1, grid.getCount());
        assertEquals(b, grid.getItemAtPosition(0));
        assertFalse(new File(a).exists());
        // Only b's row is left in the MediaStore.
        assertEquals(1, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }
}
