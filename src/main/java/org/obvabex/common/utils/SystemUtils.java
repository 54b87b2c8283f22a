package org.obvabex.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * True when the system restricts this app's background work.
     */
    public static boolean isRestricted(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isBackgroundRestricted();
    }
}
