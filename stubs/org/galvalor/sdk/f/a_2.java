package org.galvalor.sdk.f;

import android.content.Context;

/**
 * Stand-in for the locker library's settings (the locker itself is not rebuilt): whether the
 * locker is on, kept in shared preferences.
 */
public final class a_2 {

    public final Context a;

    private a_2(Context context) {
        a = context == null ? null : context.getApplicationContext();
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /**
     * Whether the locker is on; off until it is set.
     */
    public boolean a() {
        return a.getSharedPreferences("locker", Context.MODE_PRIVATE).getBoolean("locker_enabled", false);
    }

    public void a(boolean enabled) {
        a.getSharedPreferences("locker", Context.MODE_PRIVATE).edit().putBoolean("locker_enabled", enabled).apply();
    }
}
