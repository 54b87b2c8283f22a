package org.obvabex.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * PERMISSION_GRANTED or PERMISSION_DENIED for this process; a permission that can't be
     * checked counts as denied.
     */
    public static int checkSelfPermission(Context context, String permission) {
        try {
            return context.checkPermission(permission, Process.myPid(), Process.myUid());
        } catch (Exception e) {
            return PackageManager.PERMISSION_DENIED;
        }
    }
}
