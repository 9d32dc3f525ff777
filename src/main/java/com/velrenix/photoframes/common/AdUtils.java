package com.velrenix.photoframes.common;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.a.a.d.b;
import com.google.android.a.a.d.c;
import com.stickers.StickersFragment;

public class AdUtils {

    /** There is no banner SDK here: the slot is hidden. */
    public static void showBanner(Activity activity, LinearLayout slot) {
        if (slot != null) {
            slot.setVisibility(View.GONE);
        }
    }

    /**
     * A null callback only asks for a video; otherwise a loaded video is shown and its reward
     * calls the callback on the UI thread.
     */
    public static void requestRewardedVideo(final Activity activity, final StickersFragment.RewardCallback callback) {
        b video = c.a(activity);
        if (callback == null) {
            video.load();
        } else if (video.isLoaded()) {
            video.show(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRewarded();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(activity, "No video available right now, try again later", Toast.LENGTH_SHORT).show();
        }
    }
}
