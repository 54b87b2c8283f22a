/*
 * Wraps PackageManager and ActivityManager lookups for the running app and for other packages,
 * returning sentinel values (-1, 0, false or null) when a lookup fails. Facts about the app itself
 * live in static fields: each public getter returns the cached value once it passes its sentinel
 * check, and otherwise calls cacheSelfInfo. That method refreshes the version and time fields and
 * may start a background thread that fills the signature and APK hashes. Foreground and recent-app
 * queries choose between task lists and running-process lists by SDK level and a permission check.
 * installAPK picks a content or file-style URI by target and device SDK.
 */
package org.obvabex.common.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Package Info util
 */
public class PackageInfoUtil {
    /**
     * -1 marks a value not yet read; the getters treat any value of zero or more as cached.
     */
    private static long selfFirstInstallTime = -1;
    private static long selfLastUpdateTime = -1;
    /**
     * Hex digest string, filled by getPackageSignature on the calling thread or by the background
     * thread in cacheSelfInfo.
     */
    private static String signatureHash = null;
    /**
     * Hex digest string, filled by getSelfApkMD5 or the background thread; once this and
     * signatureHash are both non-null, cacheSelfInfo stops starting threads.
     */
    private static String apkMd5 = null;
    /**
     * -1 means unread; getSelfTargetSdkVersion stores the application info value here on its first
     * call.
     */
    private static int selfTargetSdkVersion = -1;

    /**
     * Starts at 0, so the first cacheSelfInfo call always sees a large delta and qualifies for the
     * background hash pass.
     */
    private static long lastInfoCheckTime = 0;
    /**
     * Left at 0 until read, so getSelfVersionCode queries again for as long as it stays 0.
     */
    private static int selfVersionCode;
    /**
     * A null answer from the package manager is not remembered, so the lookup repeats on each call
     * until a non-null name comes back.
     */
    private static String installerPackageName;

    /**
     * Copies the version code and install times from the given info, or from a fresh flags-0
     * lookup when it is null. When the interval allows, it also starts a thread to fill whichever
     * hash is still missing. Synchronized on the class, so two getters cannot both start a thread
     * in the same window. Any exception, including a failed lookup, is swallowed and leaves
     * earlier values in place.
     */
    private static synchronized void cacheSelfInfo(Context context, PackageInfo packageInfo) {
        try {
            if (packageInfo == null) {
                PackageManager pm = context.getPackageManager();
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            }
            selfVersionCode = packageInfo.versionCode;
            selfFirstInstallTime = packageInfo.firstInstallTime;
            selfLastUpdateTime = packageInfo.lastUpdateTime;
            // others info should only update once in 20 mins
            long delta = System.currentTimeMillis() - lastInfoCheckTime;
            // A negative delta means the wall clock moved back past the last check, which also
            // forces a check. Example: with lastInfoCheckTime at 0, the first delta is the current
            // epoch time, far above 1,200,000 ms.
            boolean needCheck = (delta >= 1200000L || delta < 0);
            // Once both hashes are known, the thread has nothing left to compute.
            if (apkMd5 != null && signatureHash != null) {
                needCheck = false;
            }
            if (needCheck) {
                // Stamped before the thread runs, so another call within the window skips the pass
                // even if the thread has not finished.
                lastInfoCheckTime = System.currentTimeMillis();
                final PackageInfo selfInfo = packageInfo;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        if (selfInfo == null) {
                            return;
                        }
                        // Signatures are present only when the caller passed info fetched with
                        // GET_SIGNATURES; the flags-0 lookup made by this method leaves them null,
                        // so the hash stays unset here.
                        if (signatureHash == null && selfInfo.signatures != null) {
                            signatureHash = getSigHash(selfInfo.signatures);
                        }
                        if (apkMd5 == null && selfInfo.applicationInfo != null) {
                            // Hashes the installed APK file at publicSourceDir with the algorithm
                            // named by the decoded string, then stores the result as hex.
                            byte[] md5Bytes = HashUtil.getFileHash(StringDecoder.decode(""), new File(selfInfo.applicationInfo.publicSourceDir));
                            apkMd5 = Hex.encodeHexString(md5Bytes);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A cached code of 0 or below counts as unread, so the package is queried again.
     */
    public static int getSelfVersionCode(Context context) {
        if (selfVersionCode > 0) {
            return selfVersionCode;
        }
        cacheSelfInfo(context, null);
        return selfVersionCode;
    }

    /**
     * Same caching pattern as getSelfVersionCode, but -1 is the unread marker, so a stored 0 is
     * returned as is.
     */
    public static long getSelfFirstInstallTime(Context context) {
        if (selfFirstInstallTime >= 0) {
            return selfFirstInstallTime;
        }
        cacheSelfInfo(context, null);
        return selfFirstInstallTime;
    }

    public static long getSelfLastUpdateTime(Context context) {
        if (selfLastUpdateTime >= 0) {
            return selfLastUpdateTime;
        }
        cacheSelfInfo(context, null);
        return selfLastUpdateTime;
    }

    public static String getSelfInstallerPackageName(Context context) {
        if (installerPackageName == null) {
            PackageManager pm = context.getPackageManager();
            installerPackageName = pm.getInstallerPackageName(context.getPackageName());
        }
        return installerPackageName;
    }

    /**
     * Unlike the background pass, this hashes the APK on the caller's thread, then hands the info
     * to cacheSelfInfo to refresh the version fields. Any failure returns the current cached
     * value, which may be null.
     */
    public static String getSelfApkMD5(Context context) {
        try {
            if (apkMd5 == null) {
                PackageManager pm = context.getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (pInfo != null) {
                    byte[] md5Bytes = HashUtil.getFileHash(StringDecoder.decode(""), new File(pInfo.applicationInfo.publicSourceDir));
                    apkMd5 = Hex.encodeHexString(md5Bytes);
                    cacheSelfInfo(context, pInfo);
                }
            }
        } catch (Exception e) {
        }
        return apkMd5;
    }

    /**
     * Requests the package with signatures, hashes them through getSigHash, and passes the same
     * info on to cacheSelfInfo, whose thread may then compute the APK hash. Returns null when the
     * lookup fails or yields no signatures.
     */
    public static String getPackageSignature(Context context) {
        if (signatureHash == null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (packageInfo != null && packageInfo.signatures != null) {
                    signatureHash = getSigHash(packageInfo.signatures);
                    cacheSelfInfo(context, packageInfo);
                }
            } catch (Exception e) {
            }
        }
        return signatureHash;
    }

    /**
     * Existence test: any exception from the lookup, including an unknown name, reads as not
     * installed.
     */
    public static boolean isInstalled(Context context, final String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }

        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Exception ignore) {
        }
        return pi != null;
    }

    /**
     * Reports the enabled field of the application info; a lookup failure reads as false.
     */
    public static boolean isEnabled(Context context, final String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return appInfo.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns -1 for a missing package or any lookup error.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
        }
        return -1;
    }

    public static long getPackageFirstInstallTime(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        return getPackageFirstInstallTime(pm, pkgName);
    }

    @Nullable
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (Exception ignore) {
        }
        return pi;
    }

    /**
     * Overload that takes a package manager directly; it returns -1 on any failure, so callers
     * cannot tell a missing package from other errors.
     */
    public static long getPackageFirstInstallTime(PackageManager pm, String pkgName) {
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            return packageInfo.firstInstallTime;
        } catch (Exception e) {
        }
        return -1L;
    }

    /**
     * Last update time in milliseconds since the epoch, or -1 on failure.
     */
    public static long getPackageUpdateTime(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            return packageInfo.lastUpdateTime;
        } catch (Exception e) {
        }
        return -1L;
    }

    /**
     * Hashes another package's signatures the same way as the self version, but caches nothing;
     * returns null when the package is missing or has no signature array.
     */
    public static String getPackageSignature(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures != null) {
                return getSigHash(packageInfo.signatures);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Feeds each signature's bytes into one digest in array order and returns the hex of the
     * combined result, so two sets match only with the same signatures in the same order. An empty
     * array yields the digest of no input. A null array or an unavailable algorithm returns null.
     */
    public static String getSigHash(Signature[] signatures) {
        try {
            MessageDigest hash_md5 = MessageDigest.getInstance(StringDecoder.decode(""));
            for (Signature signature: signatures) {
                hash_md5.update(signature.toByteArray());
            }
            return Hex.encodeHexString(hash_md5.digest());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A failed lookup returns true, so an unknown package is classed with system packages.
     */
    public static boolean isPackageSystem(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return true;
        }
        // Masks the system bit out of the flags word; other bits are ignored.
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    /**
     * Only a missing-package error is caught; flags then stay 0 and the result is false.
     */
    public static boolean isInstallOnSdCard(Context context, String pkgName) {
        int flags = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            flags = appInfo.flags;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
    }

    /**
     * Unlike getTopAppPackageName, this has no SDK-level branch. It reads the first running task's
     * top activity only when the permission named by the decoded string is granted, and returns
     * null otherwise.
     */
    public static String getTopPackageName(Context ctx) {
        if (ctx == null) {
            return null;
        }

        String topPkgName = null;
        ActivityManager am = (ActivityManager) ContextHelper.getSystemService(ctx, StringDecoder.decode(""));
        Context localcontext = ctx.getApplicationContext();
        if (localcontext.getPackageManager().checkPermission(StringDecoder.decode(""), localcontext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            List<ActivityManager.RunningTaskInfo> list = null;
            try {
                list = am.getRunningTasks(1);
            } catch (Exception e) {
                return null;
            }
            if (list != null && list.size() > 0) {
                // getRunningTasks lists the most recent task first, so entry 0 is the foreground
                // task.
                topPkgName = list.get(0).topActivity.getPackageName();
            }
        }
        return topPkgName;
    }

    /**
     * Counts a package as a launcher entry when an intent with the decoded action and category,
     * limited to that package, resolves to an activity. Empty names and resolve errors give false.
     */
    public static boolean isLauncherApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean isLauncher = false;
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.addCategory(StringDecoder.decode(""));
        intent.setPackage(packageName);
        ResolveInfo info = null;
        try {
            info = pm.resolveActivity(intent, 0);
        } catch (Exception e) {
        }
        isLauncher = (info != null);
        return isLauncher;
    }
    
    /**
     * Below Lollipop with the permission granted, this uses the first running task's top activity.
     * Otherwise it takes the first entry of the running-process list and that process's first
     * package name. Returns null when either source is empty.
     */
    public static String getTopAppPackageName(Context context) {
        if (context == null) {
            return null;
        }

        String topPkgName = null;
        ActivityManager am = (ActivityManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
        context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && pm.checkPermission(StringDecoder.decode(""), context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            List<ActivityManager.RunningTaskInfo> list = null;
            try {
                list = am.getRunningTasks(1);
            } catch (Exception e) {
                return null;
            }
            if (list != null && list.size() > 0) {
                topPkgName = list.get(0).topActivity.getPackageName();
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> nInfos = am.getRunningAppProcesses();
            if (nInfos == null || nInfos.isEmpty()) {
                return null;
            }
            ActivityManager.RunningAppProcessInfo topProcess = nInfos.get(0);
            String processName = topProcess.processName;
            if (topProcess.pkgList != null && topProcess.pkgList.length > 0) {
                topPkgName = topProcess.pkgList[0];
            }
        }
        return topPkgName;
    }

    /**
     * Returns at most count distinct package names in first-seen order; the set drops duplicates,
     * so the list can be shorter than count. A count of zero or less returns an empty list, never
     * null.
     */
    public static List<String> getRecentAppPackageName(Context context, int count) {
        // Capacity is clamped to 1 so the collections can be built before count is checked.
        int capacity = count > 0 ? count : 1;
        List<String> pkgList = new ArrayList<String>(capacity);
        Set<String> pkgSet = new LinkedHashSet<String>(capacity);
        if (context == null || count <= 0) {
            return pkgList;
        }
        context = context.getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(StringDecoder.decode(""));
        PackageManager pm = context.getPackageManager();
        if (am == null || pm == null) {
            return pkgList;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && pm.checkPermission(StringDecoder.decode(""), context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
          List<ActivityManager.RecentTaskInfo> list = null;
          try {
              // An exception leaves list null, which then returns the empty result.
              list = am.getRecentTasks(count,2);
          } catch (Exception e) {
          }
          if (list == null || list.isEmpty()) {
              return pkgList;
          }

          for (int i = 0, I = list.size(); i < I; ++i) {
              ActivityManager.RecentTaskInfo taskInfo = list.get(i);
              // Copies the base intent and, when one is set, points it at the original activity,
              // so resolution targets the task's first component.
              Intent taskIntent = new Intent(taskInfo.baseIntent);
              if (taskInfo.origActivity != null) {
                  taskIntent.setComponent(taskInfo.origActivity);
              }

              // Clears the reset-if-needed flag and adds new-task before the rebuilt intent is
              // resolved.
              taskIntent.setFlags((taskIntent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) | Intent.FLAG_ACTIVITY_NEW_TASK);
              ResolveInfo resolveInfo = pm.resolveActivity(taskIntent, 0);
              if (resolveInfo != null) {
                  // Activities with an empty label are skipped and add no package.
                  String label = resolveInfo.activityInfo.loadLabel(pm).toString();
                  if (label != null && label.length() > 0) {
                      pkgSet.add(resolveInfo.activityInfo.packageName);
                  }
              }
          }
      } else {
          List<ActivityManager.RunningAppProcessInfo> pInfos = am.getRunningAppProcesses();
          if (pInfos == null || pInfos.isEmpty()) {
              return pkgList;
          }
          
          // Only the first count processes are read, and duplicate packages among them still use
          // up that limit, so fewer than count names can come back.
          int N = pInfos.size();
          if (N > count) {
              N = count;
          }
          
          for (int i = 0; i < N; ++i) {
              ActivityManager.RunningAppProcessInfo appProcess = pInfos.get(i);
              if (appProcess.pkgList != null && appProcess.pkgList.length > 0) {
                  pkgSet.add(appProcess.pkgList[0]);
              }
          }
      }
      pkgList.addAll(pkgSet);
      return pkgList;
    }

    /**
     * Raw flags word of the package; a failed lookup gives 0, which looks the same as a package
     * with no flags set.
     */
    public static int getPackageFlags(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(pkgName, 0);
            return appInfo.flags;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null on a null context and on a failed or empty task or process query. An empty list
     * comes back when entries exist but none yields a name, or, in the process branch, when count
     * is zero or less. Unlike getRecentAppPackageName, names are not deduplicated.
     */
    public static List<String> getRunningAppPackageName(Context context, int count) {
        if (context == null) {
            return null;
        }

        List<String> topPkgNames = new ArrayList<String>();
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(StringDecoder.decode(""));
        context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && (pm.checkPermission(StringDecoder.decode(""), context.getPackageName()) == PackageManager.PERMISSION_GRANTED)) {
            List<ActivityManager.RunningTaskInfo> list = null;
            try {
                list = am.getRunningTasks(count);
            } catch (Exception e) {
                return null;
            }
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); ++i) {
                    ComponentName component = list.get(i).topActivity;
                    if (component != null) {
                    topPkgNames.add(component.getPackageName());
                    }
                }
                return topPkgNames;
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> nInfos = am.getRunningAppProcesses();
            if (nInfos == null || nInfos.isEmpty()) {
                return null;
            }
            // count is clamped to the list size so get(i) stays in range; for example, 3 processes
            // with count 5 reads 3.
            if (nInfos.size() < count) {
                count = nInfos.size();
            }
            for (int i = 0; i < count; i++) {
                ActivityManager.RunningAppProcessInfo topProcess = nInfos.get(i);
                String topPkgName = topProcess.processName;
                if (topProcess.pkgList != null && topProcess.pkgList.length > 0) {
                    topPkgNames.add(topProcess.pkgList[0]);
                }
            }
            return topPkgNames;
        }

        return null;
    }

    /**
     * When both the app's target and the device are at N or above, the APK is exposed through a
     * FileProvider content URI, with read permission granted to the handler. Otherwise the URI is
     * built from IntentUtil's prefix and the file path. Returns false only when building the URI
     * or starting the activity throws, so true means the request was sent, not that installation
     * happened.
     */
    public static final boolean installAPK(Context c, File apk) {
        Intent intent = new Intent(StringDecoder.decode(""));
        if (getSelfTargetSdkVersion(c) >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The authority is the package name plus a decoded suffix and must match a
                // FileProvider declared for this app; otherwise getUriForFile throws and false is
                // returned.
                Uri apkUri = FileProvider.getUriForFile(c, c.getPackageName() + StringDecoder.decode(""), apk);
                intent.setDataAndType(apkUri, IntentUtil.getInstallApkIntentType());
                c.startActivity(intent);
            } catch (Exception e) {
                return false;
            }
        } else {
            intent.setDataAndType(Uri.parse(IntentUtil.getInstallApkIntentData() + apk.getPath()), IntentUtil.getInstallApkIntentType());
            // New-task is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                c.getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static boolean installAPK(Context c, String apkPath) {
        File apk = new File(apkPath);
        return installAPK(c, apk);
    }

    /**
     * Not synchronized; concurrent first calls each read and store the same value.
     */
    public static int getSelfTargetSdkVersion(Context c) {
        if (selfTargetSdkVersion != -1) {
            return selfTargetSdkVersion;
        }
        selfTargetSdkVersion = c.getApplicationInfo().targetSdkVersion;
        return selfTargetSdkVersion;
    }

    /**
     * Opens a screen for the package through an intent with a decoded action and a URI built from
     * a decoded scheme and the package name. It starts in a new task, so any context can call it,
     * and is kept out of recents; failures are ignored.
     */
    public static void showAppDetailsInfo(Context context, String pkgName) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setAction(StringDecoder.decode(""));
            intent.setData(Uri.fromParts(StringDecoder.decode(""), pkgName, null));
            context.startActivity(intent);
        } catch(Exception e) {
        }
    }

}
