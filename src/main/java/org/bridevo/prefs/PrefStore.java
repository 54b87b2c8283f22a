/*
 * Reads and writes long values in a private preferences file whose name is chosen on each call. A
 * missing key gives defValue, and setLong saves with apply, in the background.
 */
package org.bridevo.prefs;

import android.content.Context;

/**
 * Long values kept in a named shared preferences file.
 */
public final class PrefStore {

    private PrefStore() {
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void setLong(Context context, String name, String key, long value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
