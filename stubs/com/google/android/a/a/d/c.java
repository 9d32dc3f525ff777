// Stand-in for an ad SDK's entry point (not rebuilt): hands out the one rewarded-video object b.
package com.google.android.a.a.d;

import android.content.Context;

public class c {
    private static final b INSTANCE = new b();

    public static b a(Context context) {
        return INSTANCE;
    }
}
