package com.velrenix.photoframes.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.gallery.util.ImageLoader;

import java.io.File;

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
        thumbnail(cell).setImageBitmap(ImageLoader.decodeAsset(getContext(), "backgrounds/" + item, 200));
        return cell;
    }

    @Override
    protected void onPick(String item) {
        File file = FileUtils.copyAsset(getContext(), "backgrounds", item);
        if (file == null) {
            return;
        }
        listener.onBackgroundSelected(file.getAbsolutePath());
        getActivity().onBackPressed();
    }
}
