/*
 * Gives the name of the current process through Application.getProcessName, which exists from API
 * 28.
 */
package org.obvabex.common.utils;

import android.app.Application;

public final class ProcessUtil {

    private ProcessUtil() {
    }

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }
}
