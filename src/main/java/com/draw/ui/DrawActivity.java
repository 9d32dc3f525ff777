/*
 * Shows DrawResultHolder's picture in an ImageView with a magic brush view set to BrushManager's
 * first brush. On Done, the whole work frame, picture and strokes alike, is rendered into a new
 * bitmap that replaces the holder's picture.
 */
package com.draw.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draw.util.DrawResultHolder;
import com.lovelyring.photoframes.R;
import com.valnoro.BrushManager;
import com.valnoro.MagicBrushView;
import com.velrenix.photoframes.activity.BaseActivity;

/**
 * Paints with the magic brush on DrawResultHolder's picture. "Done" writes the picture with its
 * strokes back to DrawResultHolder and returns RESULT_OK; back cancels.
 */
public class DrawActivity extends BaseActivity {
    private View workView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw_activity);
        workView = findViewById(R.id.frame_draw_work);
        ((ImageView) findViewById(R.id.imageview_draw)).setImageBitmap(DrawResultHolder.getBitmap());
        ((MagicBrushView) findViewById(R.id.magic_brush_draw)).setBrush(BrushManager.getInstance(this).getBrush(0));
        findViewById(R.id.btn_draw_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result has the work frame's on-screen size in pixels, not the size of the
                // picture it started from.
                Bitmap result = Bitmap.createBitmap(workView.getWidth(), workView.getHeight(),
                        Bitmap.Config.ARGB_8888);
                // draw renders the frame's children as they appear at this moment.
                workView.draw(new Canvas(result));
                DrawResultHolder.setBitmap(result);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
