/*
 * Caches two package manager queries for up to thirty minutes of elapsed realtime: the activities
 * matching one decoded intent, and the package that resolves as default handler for another
 * decoded intent. Static fields hold each result with its fetch time, and requestRefreshCache
 * clears both results so the next call queries again. The default-handler cache keeps a value only
 * when it equals the caller's own package, and isDefaultLauncher drops it on a mismatch.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.ixlefen.flashlight.StringDecoder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LauncherUtils {
    /**
     * Last query result; null forces a fresh query whatever the time stamp says.
     */
    private static List<ResolveInfo> launcherActivities;
    private static String cachedDefaultLauncher;
    private static long launcherActivitiesTime;
    private static long defaultLauncherTime;

    public static void requestRefreshCache() {
        launcherActivities = null;
        cachedDefaultLauncher = null;
    }

    public static List<ResolveInfo> getLauncherActivities(Context context) {
        long now = SystemClock.elapsedRealtime();
        // Elapsed realtime counts from boot, so wall-clock changes do not move the window; a list
        // fetched at 1,000,000 ms is reused until now passes 2,800,000.
        if (now - launcherActivitiesTime > TimeUnit.MINUTES.toMillis(30) || launcherActivities == null) {
            PackageManager pm = context.getPackageManager();
            Intent temp = new Intent(StringDecoder.decode(""));
            temp.addCategory(StringDecoder.decode(""));
            launcherActivitiesTime = now;
            launcherActivities = pm.queryIntentActivities(temp, 0);
        }
        return launcherActivities;
    }

    public static String getDefaultLauncher(Context context) {
        String defaultLauncher;
        long now = SystemClock.elapsedRealtime();
        String packageName = context.getPackageName();
        // only our own package is kept in the cache
        if (!packageName.equals(cachedDefaultLauncher)) cachedDefaultLauncher = null;
        if (now - defaultLauncherTime <= TimeUnit.MINUTES.toMillis(30) && cachedDefaultLauncher != null) return cachedDefaultLauncher;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.addCategory(StringDecoder.decode(""));
        intent.addCategory(StringDecoder.decode(""));
        ResolveInfo resolvedLauncher = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null resolution makes the result the empty string, so callers get "" rather than null.
        try { defaultLauncher = resolvedLauncher.activityInfo.packageName; } catch (NullPointerException e) { defaultLauncher = ""; }
        // Only a match with our own package is cached; any other answer is queried again on every
        // call.
        if (packageName.equals(defaultLauncher)) { cachedDefaultLauncher = defaultLauncher; defaultLauncherTime = now; }
        return defaultLauncher;
    }

    public static boolean isDefaultLauncher(Context context) {
        boolean result = context.getPackageName().equals(getDefaultLauncher(context));
        // Clearing here makes the next lookup go back to the package manager.
        if (!result) cachedDefaultLauncher = null;
        return result;
    }
}
