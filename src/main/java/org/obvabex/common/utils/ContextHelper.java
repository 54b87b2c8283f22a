package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;

public final class ContextHelper {

    private ContextHelper() {
    }

    /**
     * The system service of that name, or null when there is none or it can't be had.
     */
    public static Object getSystemService(Context context, String name) {
        try {
            return context.getSystemService(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts the intent, from a new task when asked or when the context is no activity; false when
     * nothing could start it.
     */
    public static boolean startActivity(Context context, Intent intent, boolean newTask) {
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
