package com.gallery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.lovelyring.photoframes.R;

import java.io.File;

/**
 * Hosts GalleryFragment; a pick finishes with RESULT_OK and the picked file's Uri as data.
 */
public class ImageSelectAcivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The id lets the fragment manager place the fragment in this container.
        content.setId(R.id.rel_content);
        setContentView(content);
        // Replaced also after a re-creation, so the fragment always has this listener.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rel_content, GalleryFragment.newInstance(new GalleryFragment.GalleryListener() {
                    @Override
                    public void onImageSelected(String path) {
                        // Uri.fromFile gives a file: uri.
                        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
                        finish();
                    }
                }), "text")
                .commit();
    }
}
