/*
 * Drives the app under Robolectric from its start screen into each of four screens and writes a
 * PNG of each screen's window, using the shared steps in Flows. One MainActivity is launched and
 * kept. Each later screen is reached by clicking a button on it and then building the activity it
 * asked to start, so every click must come before its follow call.
 */
package com.lovelyring.photoframes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.beldarex.SuitEditorAdjActivity;
import com.velrenix.photoframes.activity.FolderActivity;
import com.velrenix.photoframes.activity.FrameEditActivity;
import com.velrenix.photoframes.activity.MainActivity;
import com.velrenix.photoframes.activity.PhotoFrameActivity;
import com.view.SuitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (not part of the plain test run): `mvn -q test -Dtest=AppLauncher`
 * opens each screen from the start screen's buttons and writes target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void openEveryScreen() throws Exception {
        Flows.mediaStore();
        // A picture must be in the MediaStore before launch, so the gallery that pickFirstPicture
        // opens has a cell at position 0.
        Flows.picture("photo.png", 240, 320, Color.rgb(70, 140, 200));
        MainActivity main = Flows.launch();
        save(main, "main");

        Flows.click(main, R.id.btn_suit_editor);
        FrameEditActivity suitEditor = Flows.follow(Flows.pickFirstPicture(main), FrameEditActivity.class);
        SuitView suitView = (SuitView) suitEditor.findViewById(R.id.suitView);
        // Wait until the editor has loaded the picked photo; otherwise the screenshot could show
        // the suit view without it.
        Flows.waitUntil(() -> suitView.inputBitmap != null);
        save(suitEditor, "suit_editor");

        Flows.click(main, R.id.btn_adjust_editor);
        save(Flows.follow(Flows.pickFirstPicture(main), SuitEditorAdjActivity.class), "adjust_editor");

        Flows.click(main, R.id.btn_photo_frame);
        save(Flows.follow(main, PhotoFrameActivity.class), "photo_frame");

        Flows.click(main, R.id.btn_my_pictures);
        save(Flows.follow(main, FolderActivity.class), "my_pictures");
    }

    private static void save(Activity activity, String name) throws Exception {
        // Runs pending main-looper work so layout and posted updates finish before drawing.
        Flows.idle();
        // Draws the decor view so the PNG holds the whole window, not just the content view.
        Bitmap bitmap = Flows.snapshot(activity.getWindow().getDecorView());
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote target/screens/" + name + ".png");
    }
}
