/*
 * Presses each of the four start-screen buttons on one MainActivity and checks what arrives on
 * each screen. The suit and adjust editors receive the picked photo, the frame screen shows its
 * bottom panel, and the folder screen lists a file in the image folder. Each button click must
 * come before the Flows call that follows the intent it started.
 */
package com.lovelyring.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.beldarex.SuitEditorAdjActivity;
import com.obrora.TemplatePanel;
import com.velrenix.photoframes.activity.FolderActivity;
import com.velrenix.photoframes.activity.FrameEditActivity;
import com.velrenix.photoframes.activity.MainActivity;
import com.velrenix.photoframes.activity.PhotoFrameActivity;
import com.velrenix.photoframes.common.FileUtils;
import com.view.SuitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonReachesItsScreen() throws Exception {
        Flows.mediaStore();
        File photo = Flows.picture("photo.png", 120, 160, Color.BLUE);
        MainActivity main = Flows.launch();

        Flows.click(main, R.id.btn_suit_editor);
        FrameEditActivity suitEditor = Flows.follow(Flows.pickFirstPicture(main), FrameEditActivity.class);
        // The editor receives the picked photo's file path as its intent data.
        assertEquals(photo.getAbsolutePath(), suitEditor.getIntent().getData().getPath());
        SuitView suitView = (SuitView) suitEditor.findViewById(R.id.suitView);
        Flows.waitUntil(() -> suitView.inputBitmap != null);
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // The suit view's source is the first file listed under assets/suits. It is checked by one
        // pixel and by height.
        Bitmap firstSuit = BitmapFactory.decodeStream(assets.open("suits/" + assets.list("suits")[0]));
        assertEquals(firstSuit.getPixel(5, 5), suitView.sourceBitmap.getPixel(5, 5));
        assertEquals(firstSuit.getHeight(), suitView.sourceBitmap.getHeight());

        Flows.click(main, R.id.btn_adjust_editor);
        SuitEditorAdjActivity adjust = Flows.follow(Flows.pickFirstPicture(main), SuitEditorAdjActivity.class);
        ImageView picture = (ImageView) adjust.findViewById(R.id.imageView);
        // (60, 80) is the centre of the 120x160 photo.
        assertEquals(Color.BLUE, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(60, 80));

        Flows.click(main, R.id.btn_photo_frame);
        PhotoFrameActivity photoFrame = Flows.follow(main, PhotoFrameActivity.class);
        TemplatePanel bar = (TemplatePanel) photoFrame.findViewById(R.id.panel_bottommenu);
        // isShown also checks the parents' visibility; a height above zero shows the panel was
        // laid out.
        assertTrue(bar.isShown() && bar.getHeight() > 0);

        // A zero-byte file is enough for the listing to count it. photo.png is in the cache
        // folder, so the grid should hold only this file.
        File saved = new File(FileUtils.getImageFolder(main), "saved.png");
        new FileOutputStream(saved).close();
        Flows.click(main, R.id.btn_my_pictures);
        FolderActivity folder = Flows.follow(main, FolderActivity.class);
        GridView grid = (GridView) folder.findViewById(R.id.gridview);
        // The listing can arrive after the activity starts, so the adapter is polled rather than
        // checked once.
        Flows.waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(saved.getAbsolutePath(), grid.getAdapter().getItem(0));
    }
}
