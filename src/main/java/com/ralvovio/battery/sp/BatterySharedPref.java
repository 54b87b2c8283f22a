/*
 * Reads and writes long values in the private battery_pref preferences file. A missing key yields
 * defValue, and setLong saves with apply, so the disk write happens in the background while later
 * reads already see the value.
 */
package com.ralvovio.battery.sp;

import android.content.Context;

/**
 * The battery library's values, in its own shared preferences file.
 */
public final class BatterySharedPref {

    private static final String FILE_NAME = "battery_pref";

    private BatterySharedPref() {
    }

    public static long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
