/*
 * Reads and writes single values in the app's preferences file, opened on each call.
 */
package com.ixlefen.flashlight.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in its default shared preferences file.
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        // Package name plus _preferences is the file Android uses for an app's default shared
        // preferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply saves in the background and returns at once; a later read in the process already
        // sees the value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
