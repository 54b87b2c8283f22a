/*
 * Reads and writes single string and int values in a named shared preferences file in private
 * mode. Each call fetches the file again from the given context. When a key is absent, the
 * caller's default is returned.
 */
package org.obvabex.common.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the named shared preferences file.
 */
public final class CommonSharedPref {

    private CommonSharedPref() {
    }

    private static SharedPreferences prefs(String file, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, Context context, String key, String defValue) {
        return prefs(file, context).getString(key, defValue);
    }

    public static void setString(String file, Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background. A get
        // right afterwards already sees the new value.
        prefs(file, context).edit().putString(key, value).apply();
    }

    public static int getInt(String file, Context context, String key, int defValue) {
        // A key that was stored as another type makes this getter throw ClassCastException.
        return prefs(file, context).getInt(key, defValue);
    }

    public static void setInt(String file, Context context, String key, int value) {
        prefs(file, context).edit().putInt(key, value).apply();
    }
}
