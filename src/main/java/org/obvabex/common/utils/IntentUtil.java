/*
 * Gives the MIME type and the file URI scheme prefix used to build an APK install intent.
 */
package org.obvabex.common.utils;

public final class IntentUtil {

    private IntentUtil() {
    }

    public static String getInstallApkIntentType() {
        return "application/vnd.android.package-archive";
    }

    public static String getInstallApkIntentData() {
        return "file://";
    }
}
