/*
 * Fills the grid with the files of the stickers asset folder and adds a picked one, decoded at
 * full size, to the host activity's sticker view. A file whose name starts with lock_ needs a
 * rewarded video first; the reward stores true under the file name in the stickers preferences,
 * which makes isLocked false from then on.
 */
package com.stickers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.gallery.util.ImageLoader;
import com.velrenix.photoframes.activity.BaseActivity;
import com.velrenix.photoframes.common.GridFragment;

/**
 * Grid of assets/stickers; a pick adds a bitmap sticker. Files named lock_* stay locked (shown
 * half transparent) until a rewarded video unlocks them; unlocks are kept in the "stickers"
 * preferences, keyed by file name.
 */
public class StickersFragment extends GridFragment {
    private SharedPreferences prefs;

    public interface RewardCallback {
        void onRewarded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getContext().getSharedPreferences("stickers", Context.MODE_PRIVATE);
        listAssets("stickers");
    }

    private boolean isLocked(String name) {
        // E.g. lock_cat.png stays locked until that key is true; names without the prefix are
        // never locked.
        return name.startsWith("lock_") && !prefs.getBoolean(name, false);
    }

    @Override
    protected View getCell(String item, View convertView, ViewGroup parent) {
        View cell = thumbnailCell(convertView, parent);
        thumbnail(cell).setImageBitmap(ImageLoader.decodeAsset(getContext(), "stickers/" + item, 200));
        cell.setAlpha(isLocked(item) ? 0.5f : 1f);
        return cell;
    }

    @Override
    protected void onPick(final String item) {
        final BaseActivity activity = (BaseActivity) getActivity();
        if (!isLocked(item)) {
            addSticker(activity, item);
            activity.onBackPressed();
            return;
        }
        // After a reward the unlock is saved and the grid redrawn so the cell turns opaque, then
        // the sticker is added.
        activity.showRewardDialog(true, new RewardCallback() {
            @Override
            public void onRewarded() {
                prefs.edit().putBoolean(item, true).apply();
                adapter.notifyDataSetChanged();
                addSticker(activity, item);
                // The reward may arrive after this fragment was removed, so back runs only while
                // it is still added.
                if (isAdded()) {
                    activity.onBackPressed();
                }
            }
        });
    }

    private static void addSticker(BaseActivity activity, String item) {
        activity.getStickerView().addSticker(ImageLoader.decodeAsset(activity, "stickers/" + item, 0));
    }
}
