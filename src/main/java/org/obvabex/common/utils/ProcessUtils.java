package org.obvabex.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * The name of this process as the activity manager lists it, or null when it isn't listed.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
