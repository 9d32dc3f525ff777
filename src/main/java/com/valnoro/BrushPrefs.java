/*
 * Stores per-brush settings in the default shared preferences, keyed by asset name: an on/off
 * flag, and a colour kept under the name plus "cc".
 */
package com.valnoro;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class BrushPrefs {
    public static void setFlag(Context c, String key, boolean isOn) {
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putBoolean(key, isOn).apply();
    }

    /**
     * An unset flag reads as true.
     */
    public static boolean getFlag(Context c, String key) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(key, true);
    }

    public static void setColor(Context c, String key, int color) {
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putInt(key + "cc", color).apply();
    }

    /**
     * An unset colour reads as Color.RED.
     */
    public static int getColor(Context c, String key) {
        return PreferenceManager.getDefaultSharedPreferences(c).getInt(
                key + "cc", Color.RED);
    }
}
