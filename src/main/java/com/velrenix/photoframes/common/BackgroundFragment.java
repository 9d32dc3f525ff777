package com.velrenix.photoframes.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Grid of assets/backgrounds; a pick is copied once into the app's "backgrounds" folder and its
 * path handed to the listener.
 */
public class BackgroundFragment extends GridFragment {
    private BackgroundListener listener;

    public interface BackgroundListener {
        void onBackgroundSelected(String path);
    }

    public static BackgroundFragment newInstance(BackgroundListener listener) {
        BackgroundFragment fragment = new BackgroundFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listAssets("backgrounds");
    }

    @Override
    protected View getCell(String item, View convertView, ViewGroup parent) {
        View cell = thumbnailCell(convertView, parent);
        thumbnail(cell).setImageBitmap(decodeAsset(getContext(), "backgrounds/" + item, 200));
        return cell;
    }

    @Override
    protected void onPick(String item) {
        File file = new File(FileUtils.getAppFolder(getContext(), "backgrounds"), item);
        if (!file.exists()) {
            try {
                InputStream in = getContext().getAssets().open("backgrounds/" + item);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                return;
            }
        }
        listener.onBackgroundSelected(file.getAbsolutePath());
        getActivity().onBackPressed();
    }
}
