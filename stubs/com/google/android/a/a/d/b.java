// Stand-in for an ad SDK's rewarded video (not rebuilt): no video is ever loaded unless a test
// sets one with setLoaded(true); showing a loaded video uses it up and grants the reward.
package com.google.android.a.a.d;

public class b {
    private boolean loaded;

    /** Asks for a rewarded video; returns whether one is loaded. */
    public boolean load() {
        return loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Shows the loaded video, which is then used up, and runs onRewarded; nothing when none is loaded. */
    public void show(Runnable onRewarded) {
        if (loaded) {
            loaded = false;
            onRewarded.run();
        }
    }
}
