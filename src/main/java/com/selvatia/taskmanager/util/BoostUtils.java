/*
 * Memory and device helpers for the boost feature, each static and independent of the others
 * except through one shared cache. The two memory readers scan a text file line by line for
 * labelled values in kilobytes and return -1 when parsing fails, and the two percent helpers turn
 * those numbers into fractions between 0 and 1. The total is cached in a volatile field once it is
 * large enough, while free memory is read again on each call. The package lookups use reflection
 * or PackageManager queries and return null instead of throwing.
 */
package com.selvatia.taskmanager.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.ixlefen.flashlight.StringDecoder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 一键加速工具类.
 */
public class BoostUtils {
    /**
     * 缓存总内存，-1为尚未读取到.
     */
    private volatile static long cachedTotalMemoryKb = -1L;

    /**
     * 加密字节.
     * @param bytes 字节码
     * @return 加密字节
     */
    public static byte[] encryptByte(byte[] bytes) {
        // Swaps the high and low four bits of each byte: 0x3A becomes 0xA3, because the low nibble
        // A moves up to 0xA0 and the high nibble 3 moves down to 0x03. Applying it twice gives the
        // input back, which is why decodeString reuses it.
        byte[] encoded = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The shift binds before the mask, so the sign bits that >> copies into a negative
            // byte are cleared by & 0xf.
            encoded[i] = (byte) ((bytes[i] & 0xf) << 4 | bytes[i] >> 4 & 0xf);
        }
        return encoded;
    }

    /**
     * 加密字符串.
     * @param str 字符串
     * @return 加密字节
     */
    public static byte[] encryptString(String str) {
        // Uses the platform default charset, the same one decodeString uses, so round trips match
        // on one device.
        return encryptByte(str.getBytes());
    }

    /**
     * 解码字节.
     * @param bytes 字节码
     * @return 解码字符串
     */
    public static String decodeString(byte[] bytes) {
        return new String(encryptByte(bytes));
    }

    /**
     * 最后选中的Activity.
     * @param context 上下文环境
     * @return 包名
     */
    public static String getLastChosenActivity(Context context) {
        try {
            // Clears the component and the exclude-from-recents flag so that resolution goes by
            // action and category alone.
            Intent i = new Intent(StringDecoder.decode(""));
            i.addCategory(StringDecoder.decode(""));
            i.setComponent(null);
            i.setFlags(i.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Gets a singleton from a static no-argument method, so the receiver passed to invoke
            // is ignored, then calls a method taking an Intent, a resolved MIME type and match
            // flags on it.
            Class activityManagerNative = Class.forName(StringDecoder.decode(""));
            Method getDefault = activityManagerNative.getMethod(StringDecoder.decode(""));
            Object iActivityManager = getDefault.invoke(activityManagerNative, (Object[]) null);
            Class iActivityManagerClass = Class.forName(StringDecoder.decode(""));
            Method getLastChosenActivity = iActivityManagerClass.getMethod(StringDecoder.decode(""), new Class[]{Intent.class, String.class, int.class});

            ResolveInfo lastChosenActivity = (ResolveInfo) getLastChosenActivity.invoke(
                    iActivityManager, new Object[]{i, i.resolveTypeIfNeeded(context.getContentResolver()), PackageManager.MATCH_DEFAULT_ONLY});

            // A null ResolveInfo, or any reflection failure caught below, gives a null result.
            if (lastChosenActivity != null) {
                return lastChosenActivity.activityInfo.packageName;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获得系统全内存大小.
     * @return 全内存大小
     */
    public static long getTotalMemoryKb() {
        // Only values of at least 10240 are cached, so -1 and implausibly small readings cause a
        // fresh read on every call.
        if (cachedTotalMemoryKb >= 10240) {
            return cachedTotalMemoryKb;
        }
        BufferedReader reader = null;
        String memTotalStr = null;
        try {
            reader = new BufferedReader(new FileReader(StringDecoder.decode("")));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // memTotalStr is still null on every pass that reaches this check, so the loop
                // takes the first line with the prefix and stops there.
                if (memTotalStr == null) {
                    if (!line.startsWith(StringDecoder.decode(""))) {
                        continue;
                    }
                }
                memTotalStr = line.split(StringDecoder.decode(""))[1];
                break;
            }
            // If no line matched or the token is not a number, Long.valueOf throws, and the cache
            // keeps its earlier value.
            cachedTotalMemoryKb = Long.valueOf(memTotalStr);
        } catch (Exception ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
        return cachedTotalMemoryKb;
    }

    /**
     * 获得系统空闲内存大小.
     * @return 空闲内存大小
     */
    public static long getFreeMemoryKb() {
        BufferedReader reader = null;
        String freeStr = null;
        String buffersStr = null;
        String cachedStr = null;
        long freeMemory = -1L;
        int count = 0;
        try {
            boolean shouldStop = false;
            reader = new BufferedReader(new FileReader(StringDecoder.decode("")));
            String line = null;
            // Stops after three matching lines, or at the end of the file when fewer match.
            while ((!shouldStop) && ((line = reader.readLine()) != null)) {
                // The prefixes are tested in order, so a line is only checked against later
                // prefixes when earlier ones do not match.
                if (line.startsWith(StringDecoder.decode(""))) {
                    count += 1;
                    freeStr = line.split(StringDecoder.decode(""))[1];
                    if (count >= 3) {
                        shouldStop = true;
                    }
                } else if (line.startsWith(StringDecoder.decode(""))) {
                    count += 1;
                    buffersStr = line.split(StringDecoder.decode(""))[1];
                    if (count >= 3) {
                        shouldStop = true;
                    }
                } else if (line.startsWith(StringDecoder.decode(""))) {
                    count += 1;
                    cachedStr = line.split(StringDecoder.decode(""))[1];
                    if (count >= 3) {
                        shouldStop = true;
                    }
                }
            }
            // If a prefix matched twice and another never matched, one string is still null,
            // Long.valueOf throws, and -1 is returned.
            freeMemory = Long.valueOf(freeStr) + Long.valueOf(buffersStr) + Long.valueOf(cachedStr);
        } catch (Exception ignored) {

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }
        return freeMemory;
    }

    /**
     * 通过反射获得默认短信包名.
     * @param context 上下文环境
     * @return 包名
     */
    private static String getDefaultSmsPackageViaReflection(Context context) {
        String res = null;
        try {
            Class smsApplicationClass = Class.forName(StringDecoder.decode(""));
            Method getDefaultPackageMethod = smsApplicationClass.getMethod(StringDecoder.decode(""), Context.class);
            // The method is static, so a null receiver is passed; a missing class or method gives
            // null.
            res = (String) getDefaultPackageMethod.invoke(null, context);
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * 获得默认短信包名.
     * @param context 上下文环境
     * @return 包名
     */
    public static String getDefaultSmsPackage(Context context) {
        String res = null;
        // From KitKat on, the answer comes only from reflection, even when that returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getDefaultSmsPackageViaReflection(context);
        }
        Intent i = new Intent(StringDecoder.decode(""));
        i.setData(Uri.fromParts(StringDecoder.decode(""), "", null));

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (activityList == null || activityList.size() <= 0) {
            return null;
        }
        for (ResolveInfo ri : activityList) {
            if (ri == null) {
                continue;
            }
            List<IntentFilter> intents = new ArrayList<IntentFilter>();
            List<ComponentName> names = new ArrayList<ComponentName>();
            // Fills names with the preferred activities registered for that package, so the first
            // package with any preference counts as the default.
            pm.getPreferredActivities(intents, names, ri.activityInfo.packageName);
            if (names.size() > 0) {
                return ri.activityInfo.packageName;
            }
        }
        return res;
    }

    /**
     * 获得释放内存百分比.
     * @param freedMem 释放内存
     * @param totalMem 全内存
     * @return 百分比
     */
    public static float getFreedMemoryPercent(long freedMem, long totalMem) {
        if (totalMem > 0 && freedMem > 0) {
            // Gives a fraction, not a percentage: 512000 freed of 2048000 total gives 0.25. The
            // result is not clamped, so a freed amount larger than the total gives more than 1.
            return freedMem * 1.0f / totalMem;
        } else {
            // Zero or negative input, including the -1 error value from the readers, gives 0.
            return 0;
        }
    }

    /**
     * 获得已用内存百分比.
     * @param freeMem 空闲内存
     * @param totalMem 全内存
     * @return 百分比
     */
    public static float getMemoryPercent(long freeMem, long totalMem) {
        if (totalMem > 0 && freeMem > 0) {
            // Gives the used fraction: 512000 free of 2048000 total gives (2048000 - 512000) /
            // 2048000 = 0.75.
            return (totalMem - freeMem) * 1.0f / totalMem;
        } else {
            return 0;
        }
    }

}
