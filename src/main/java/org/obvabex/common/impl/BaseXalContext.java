/*
 * Holds process-wide static state for the app: the Application, version code and name, brand flag,
 * persistent-process name and label and icon resource ids. Either install or ensureInstalled sets
 * this state through initContext. initContext stores the values only while the volatile
 * initialized flag is false. Every call still warms up RegistrationHelper and starts a background
 * thread that primes the persistent-process check, a country lookup and the cached app id. Most
 * getters return these fields or pass the stored Application to PackageInfoUtil, so an install
 * call must come first, while getVersionCode and getAppId fill their values lazily.
 */
package org.obvabex.common.impl;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.io.File;

import org.obvabex.common.env.BasicProp;
import org.obvabex.common.utils.PackageInfoUtil;
import org.obvabex.common.utils.ProcessUtil;
import org.obvabex.common.utils.SimcardUtils;
import org.obvabex.common.utils.StringCodeUtils;

public class BaseXalContext {
    /**
     * Manifest meta-data key that ensureInstalled reads to set the brand flag.
     */
    private static final String APUS_BRAND_META_KEY = StringCodeUtils
            .decodeString(new byte[] {});

    /**
     * Manifest meta-data key whose value, when present, replaces the persistent process name,
     * which otherwise defaults to the package name.
     */
    private static final String PERSIST_PROCESS_META_KEY = StringCodeUtils
            .decodeString(new byte[] {});

    /**
     * Manifest meta-data key that getAppId reads the app id from.
     */
    private static final String APPID_KEY = StringCodeUtils
            .decodeString(new byte[] {});

  public static final int NO_DEED_CHECK_FLAG_VERSION_CODE = 1;
  /**
   * Bitmask built up by addNoNeedValidityCheckFlag; it starts with no bits set.
   */
  private static int noNeedValidityCheckFlags = 0x0;

  public static void addNoNeedValidityCheckFlag(int noDeedCheckFlagVersionCode) {
    // OR keeps the call idempotent: adding NO_DEED_CHECK_FLAG_VERSION_CODE twice still leaves the
    // mask at 1.
    noNeedValidityCheckFlags |= noDeedCheckFlagVersionCode;
  }

  public static void install(Application application, int versionCode, String versionName, boolean isAPUSBrand,
                             String persistProcessName, int appNameResId, int appIconResId) {
    // All arguments pass unchanged to initContext, so only the values from the first install or
    // ensureInstalled call are stored.
    initContext(application, versionCode, versionName, isAPUSBrand, persistProcessName, appNameResId, appIconResId);
  }

  private static void initContext(Application application, int versionCode, String versionName, boolean isAPUSBrand, String persistProcessName, int appNameResId, int appIconResId) {
    // Later calls skip the stores, but the warm-up and the background thread below run on every
    // call.
    if (!initialized) {
      BaseXalContext.application = application;
      BaseXalContext.versionCode = versionCode;
      BaseXalContext.versionName = versionName;
      BaseXalContext.persistProcessName = persistProcessName;
      BaseXalContext.apusBrand = isAPUSBrand;
      BaseXalContext.appNameResId = appNameResId;
      BaseXalContext.appIconResId = appIconResId;
      // Written after the other fields; because the flag is volatile, a thread that reads true
      // also sees the values stored before it.
      initialized = true;
    }
    RegistrationHelper.warmUp();
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Background priority keeps these lookups from competing with the caller's thread, and the
        // thread reads fields that were assigned before it started.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // touch process
        isPersistProcess();
        // touch country
        SimcardUtils.getCountryCodeByMCC(BaseXalContext.application, StringDecoder.decode(""));
        // warm up the cached app id
        getAppId();
      }
    }).start();
  }

  private static Application  application;
  private static int          versionCode;
  private static String       versionName;

  private static int          appNameResId;
  private static int          appIconResId;

    private static BasicProp    globalConfigProp;

  private static long         timestamp;
  private static String       persistProcessName;
  private static int          persistProcessState;
  private static boolean apusBrand = false;
  private static volatile boolean  initialized = false;

  /**
   * Cached app id: null means not loaded yet, and getAppId replaces a missing value with an empty
   * string so the lookup is not repeated.
   */
  private static String       appId;

  public static boolean isMainThread() {
    return (Looper.getMainLooper() == Looper.myLooper());
  }

  public static boolean isPersistProcess() {
    // State 0 means unknown, 1 means the current process name equals persistProcessName and 2
    // means it differs; an unreadable name leaves 0, so the method returns false and retries on
    // the next call.
    if (0 == persistProcessState) {
      String processName = ProcessUtil.getCurrentProcessName();
      if (!TextUtils.isEmpty(processName)) {
        if (processName.equals(persistProcessName)) {
          persistProcessState = 1;
        } else {
          persistProcessState = 2;
        }
      }
    }
    return (1 == persistProcessState);
  }

  /**
   * Compares the current process name with a fixed name on every call, with no caching; an empty
   * or unreadable name gives false.
   */
  public static boolean isCrashProcess() {
    String processName = ProcessUtil.getCurrentProcessName();
    if (!TextUtils.isEmpty(processName)) {
      return processName.equals(StringDecoder.decode(""));
    }
    return false;
  }

    public static boolean isAPUSBrand() {
        return apusBrand;
    }

    public static Context getContext() {
    return application;
  }

    public static Application getApplicationContext() {
        return application;
    }

  public static String getVersionName() {
    return versionName;
  }

  public static int getVersionCode() {
    // A non-positive stored code, such as 0 passed to install, is replaced by the code read from
    // the package and kept for later calls.
    if (versionCode <= 0) {
      versionCode = PackageInfoUtil.getSelfVersionCode(application);
    }
    return versionCode;
  }

  public static String getAppName() {
        String appName = "";
        // Any failure resolving appNameResId, including a missing resource or no installed
        // Application, yields an empty name instead of an exception.
        try {
            appName = getContext().getString(appNameResId);
        } catch (Exception e) {
            appName = "";
    }
        return appName;
  }

  public static int getAppNameResId() {
    return appNameResId;
  }

  public static int getAppIconResId() {
    return appIconResId;
  }


  public static long getFirstInstallTime() {
    return PackageInfoUtil.getSelfFirstInstallTime(application);
  }

  public static long getLastUpdateTime() {
    return PackageInfoUtil.getSelfLastUpdateTime(application);
  }

  public static String getInstallSource() {
    return PackageInfoUtil.getSelfInstallerPackageName(application);
  }

  public static String getApkMD5() {
    return PackageInfoUtil.getSelfApkMD5(application);
  }

  public static String getPackageSignature() {
    return PackageInfoUtil.getPackageSignature(application);
  }

  public static int getTargetSdkVersion() {
    return PackageInfoUtil.getSelfTargetSdkVersion(application);
  }

  public static File getFilesDirWrapper(boolean needBackup) {
    // Backed-up storage uses getFilesDir; the no-backup directory exists only from Lollipop (API
    // 21), so older devices also fall back to getFilesDir.
    if (needBackup || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return application.getFilesDir();
    } else {
      return application.getNoBackupFilesDir();
    }
  }

  /**
   * Ensure the base context is installed, reading the values from the package info.
   *
   * @param context
   */
  public static void ensureInstalled(Context context) {
    // Once installed, nothing is read again, so values given earlier to install take precedence.
    if (initialized) {
      return;
    }
    try {
      Application applicationContext = (Application) context.getApplicationContext();
      // Uses the context itself when it is an Application and getApplicationContext returned null.
      if (applicationContext == null && context instanceof Application) {
        applicationContext = (Application) context;
      }
      // packageName also serves as the default persistent process name passed to initContext.
      String packageName = applicationContext.getPackageName();
      PackageInfo packageInfo =
              applicationContext.getPackageManager().getPackageInfo(packageName,
                      PackageManager.GET_META_DATA);
      if (packageInfo != null) {
        int versionCode = packageInfo.versionCode;
        String versionName = packageInfo.versionName;
        Bundle metaData = packageInfo.applicationInfo.metaData;
        int appNameResId = packageInfo.applicationInfo.labelRes;
        int appIconResId = packageInfo.applicationInfo.icon;
        boolean isApusBrand = false;
        if (metaData != null) {
          if (metaData.containsKey(APUS_BRAND_META_KEY)) {
            isApusBrand = metaData.getBoolean(APUS_BRAND_META_KEY, false);
          }

          if (metaData.containsKey(PERSIST_PROCESS_META_KEY)) {
            packageName = metaData.getString(PERSIST_PROCESS_META_KEY, packageName);
          }
        }

        // A missing package throws NameNotFoundException, which is caught below and leaves the
        // context uninstalled so a later call can try again.
        initContext(applicationContext,versionCode,versionName,isApusBrand,packageName,appNameResId, appIconResId);
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
  }

  public static String getAppId() {
    String result = appId;
    // Concurrent first calls may each run the lookup; each one stores the same result through
    // setAppId.
    if (result == null) {
      try {
        Context context = getContext();
        String packageName = context.getPackageName();
        PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_META_DATA);
        if (packageInfo != null) {
          Bundle metaData = packageInfo.applicationInfo.metaData;
          if (metaData != null) {
            // getString with an empty default gives an empty string when the key is absent, while
            // missing meta-data leaves result null until the check below.
            result = metaData.getString(APPID_KEY, "");
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
      }
      if (result == null) {
        result = "";
      }
      setAppId(result);
    }
    return result;
  }

  public static void setAppId(String appId) {
    // Takes the class lock for the write; getAppId also uses this method to cache its looked-up
    // value.
    synchronized (BaseXalContext.class) {
      BaseXalContext.appId = appId;
    }
  }

  public static BasicProp getGlobalConfigPropByTest() {
            return null;
    }
}
