package org.galvalor.sdk.utils;

import android.content.Context;

/**
 * Stand-in for the locker library's int settings, kept in shared preferences; a missing one reads
 * as 0.
 */
public final class q {

    private q() {
    }

    public static int a(Context context, String key) {
        return context.getSharedPreferences("locker", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void a(Context context, String key, int value) {
        context.getSharedPreferences("locker", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
