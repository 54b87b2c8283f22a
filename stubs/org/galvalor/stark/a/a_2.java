package org.galvalor.stark.a;

import android.content.Context;

/**
 * Stand-in for the ad service's set-up before a load: it keeps the application context and the
 * unit last asked for.
 */
public final class a_2 {

    public static Context context;
    public static String unit;

    private a_2() {
    }

    public static void a(Context context, String unit) {
        a_2.context = context.getApplicationContext();
        a_2.unit = unit;
    }
}
