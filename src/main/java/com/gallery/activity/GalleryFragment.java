/*
 * Fills the grid's items with the file paths of the device's MediaStore images, highest id first,
 * and shows each as a Glide thumbnail. A pick is passed to the listener, then the host's back
 * action runs.
 */
package com.gallery.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velrenix.photoframes.common.GridFragment;

import java.io.File;

/**
 * Grid of the MediaStore images, newest first; a pick goes to the listener and then the host's
 * back removes the fragment.
 */
public class GalleryFragment extends GridFragment {
    private GalleryListener listener;

    public interface GalleryListener {
        void onImageSelected(String path);
    }

    /**
     * The listener lives only in a field set here, not in the fragment's arguments, so the
     * fragment must be made through this method.
     */
    public static GalleryFragment newInstance(GalleryListener listener) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    @Override
    protected View getCell(String path, View convertView, ViewGroup parent) {
        View cell = thumbnailCell(convertView, parent);
        Glide.with(this).load(new File(path)).into(thumbnail(cell));
        return cell;
    }

    @Override
    protected void onPick(String path) {
        // The listener gets the path first; only then does back run.
        listener.onImageSelected(path);
        getActivity().onBackPressed();
    }
}
