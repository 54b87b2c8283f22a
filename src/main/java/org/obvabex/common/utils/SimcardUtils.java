/*
 * Derives operator and country information from the device's telephony state and caches the SIM
 * and network operator strings in static fields. loadOperatorCache fills both caches in one pass,
 * and getSimOperator and getNetOperator return a cached value when it is non-empty and otherwise
 * reload. getCurrentOperator chooses between the two operators. The China checks test an
 * operator's prefix, and the country-code methods look up its first three characters in a table
 * built once when the class loads. reset empties both caches, so the next read queries the
 * telephony manager again.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.util.HashMap;
import java.util.Locale;

public class SimcardUtils {

    /**
     * Prefix that isChinaSimCard and isInChina compare with the start of an operator string; it is
     * decoded once at class load and stays fixed for the life of the process.
     */
    public static final String MCC_CHINA = StringDecoder.decode("");

    /**
     * Maps a three-character operator prefix to a country code string; it is read only by
     * getCountryCodeByMCC. After the static block finishes, this class only calls get on it.
     */
    private static final HashMap<String, String> mccCountryMap;

    static {
        // Each put below pairs a decoded key with a decoded value. Keys are compared by string
        // equality, so if two entries decode to the same key, the later put replaces the earlier
        // one and the map holds fewer entries than there are put calls.
        mccCountryMap = new HashMap<String, String>();
        // All these decode calls run during class initialization, so the first use of any member
        // of SimcardUtils, even reset, builds the whole table. An exception thrown by a decode
        // here makes class initialization fail.
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        // The entries do not depend on each other; their order matters only when keys collide, as
        // described at the top of the block.
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
        // To add a country, add another put with a key exactly three characters long, because
        // getCountryCodeByMCC only ever looks up the first three characters of an operator.
        mccCountryMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * Cached results of TelephonyManager.getSimOperator and getNetworkOperator. An empty string
     * means not loaded yet. A null stored by loadOperatorCache counts as empty under
     * TextUtils.isEmpty, so either one triggers a reload on the next read.
     */
    private static String cachedSimOperator = "";
    /**
     * Loaded only together with cachedSimOperator, never on its own.
     */
    private static String cachedNetOperator = "";

    /**
     * Empties both caches so the next getSimOperator or getNetOperator call asks the telephony
     * manager again; the MCC table is not touched.
     */
    public static final void reset() {
        cachedSimOperator = "";
        cachedNetOperator = "";
    }

    /**
     * Returns getSimOperator(ctx) unchanged, whether that is a cached value, an empty string or
     * null; getSimMccCountryCode reads the SIM operator through this method.
     */
    public static String getOverrideSimOperator(Context ctx) {
        String operatorOverrideSim = getSimOperator(ctx);
        return operatorOverrideSim;
    }

    /**
     * Returns getNetOperator(ctx) unchanged; getNetworkCountryCode reads the network operator
     * through this method.
     */
    public static String getOverrideNetOperator(Context ctx) {
        String operatorOverrideNet = getNetOperator(ctx);
        return operatorOverrideNet;
    }

    /**
     * Country code for the SIM's operator, found by looking up the first three characters of the
     * SIM operator in mccCountryMap. Gives an empty string when the operator is null or shorter
     * than three characters, and null when the prefix has no entry.
     */
    public static final String getSimMccCountryCode(Context ctx) {
        return getCountryCodeByMCC(ctx, getOverrideSimOperator(ctx));
    }

    /**
     * Same lookup as getSimMccCountryCode but on the network operator, so the two results can
     * differ, for example while roaming.
     */
    public static String getNetworkCountryCode(Context ctx) {
        return getCountryCodeByMCC(ctx, getOverrideNetOperator(ctx));
    }

    /**
     * Fills both caches from one telephony manager lookup. Any exception is swallowed, including
     * the NullPointerException raised if the lookup returns null, and the fields keep what they
     * held before. Both fields are rewritten even when only one was empty, so a reload started by
     * getNetOperator also refreshes the SIM value.
     */
    private static void loadOperatorCache(Context ctx) {
        // The service name is decoded on every call, and the cast to TelephonyManager happens
        // before the try block.
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(ctx, StringDecoder.decode(""));
        try {
            // If this assignment succeeds and the next call throws, the SIM cache holds the new
            // value while the network cache keeps its old one.
            cachedSimOperator = tm.getSimOperator();
            cachedNetOperator = tm.getNetworkOperator();
        } catch (Exception e) {

        }
    }

    /**
     * 返回 mcc ＋ mnc
     */
    public static String getSimOperator(Context ctx) {
        // A non-empty cache is returned without touching the telephony service. An empty or null
        // cache falls through to a reload on every call, so while the SIM operator is reported as
        // empty, each call queries the service again.
        if (!TextUtils.isEmpty(cachedSimOperator)) {
            return cachedSimOperator;
        }

        // The reload also overwrites cachedNetOperator. The returned value can still be empty or
        // null if the manager reported nothing or the lookup failed.
        loadOperatorCache(ctx);
        return cachedSimOperator;
    }

    /**
     * 返回 mcc ＋ mnc
     */
    public static String getNetOperator(Context ctx) {
        // Same caching rule as getSimOperator, applied to the network operator. A cached SIM value
        // does not prevent this reload, which rewrites both fields.
        if (!TextUtils.isEmpty(cachedNetOperator)) {
            return cachedNetOperator;
        }

        loadOperatorCache(ctx);
        return cachedNetOperator;
    }

    /**
     * 返回当前是否是CDMA类型手机
     */
    private static boolean isCdmaPhone(Context ctx) {
        // Looks up the telephony service on each call instead of going through the operator cache,
        // so the phone type is never cached.
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(ctx, StringDecoder.decode(""));
        // A null manager counts as not CDMA, so getCurrentOperator then returns the network
        // operator whenever that value is present.
        if (tm != null) {
            return TelephonyManager.PHONE_TYPE_CDMA == tm.getPhoneType();
        }
        return false;
    }

    /**
     * 返回当前的运行商
     */
    public static String getCurrentOperator(Context ctx) {
        // Both operators are read before the choice is made. When both caches are empty and stay
        // empty, one call to getCurrentOperator performs two reloads.
        String netOperator = getNetOperator(ctx);

        String simOperator = getSimOperator(ctx);

        // The SIM operator is returned when the network operator counts as empty under
        // isOperatorEmpty or the phone is CDMA; otherwise the network operator is returned. For
        // example, network "" with SIM "31026" gives "31026"; network "23415" with SIM "31026"
        // gives "23415" on a GSM phone and "31026" on a CDMA phone. Because || short-circuits,
        // isCdmaPhone runs only when the network value is non-empty.
        return ((isOperatorEmpty(netOperator)) || (isCdmaPhone(ctx)) ? simOperator : netOperator);
    }

    /**
     * 判断是否为空
     */
    public static boolean isOperatorEmpty(String operator) {
        // Null counts as empty, so callers can pass the raw result of getSimOperator or
        // getNetOperator.
        if (operator == null) {
            return true;
        }
        // An operator also counts as empty when its US-lowercased text contains the decoded marker
        // string. Locale.US keeps the lowercasing independent of the device language, for example
        // of the Turkish dotted and dotless i.
        return (operator.equals("") || (operator.toLowerCase(Locale.US).contains(StringDecoder.decode(""))));
    }

    /**
     * True only when the SIM operator is non-empty under isOperatorEmpty and starts with
     * MCC_CHINA; the network operator and the locale are not consulted.
     */
    public static boolean isChinaSimCard(Context context) {
        String simOperator = SimcardUtils.getSimOperator(context);
        if (isOperatorEmpty(simOperator)) {
            return false;
        } else {
            return simOperator.startsWith(MCC_CHINA);
        }
    }

    /**
     * Uses the operator chosen by getCurrentOperator and falls back to the default locale's
     * country only when that operator counts as empty. A non-empty operator that does not start
     * with MCC_CHINA gives false even if the locale would match.
     */
    public static boolean isInChina(Context context) {

        String operator = getCurrentOperator(context);
        if (!isOperatorEmpty(operator)) {
            return operator.startsWith(MCC_CHINA);
        } else {
            return isCNLang();
        }
    }

    /**
     * Upper-cases the default locale's country using the default locale, then compares it with two
     * decoded values by exact, case-sensitive equals.
     */
    public static boolean isCNLang() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return false;
        }
        String country = locale.getCountry().toUpperCase();

        return StringDecoder.decode("").equals(country) || StringDecoder.decode("").equals(country);
    }

    public static boolean hasSimCard(Context context) {

        // Gets the service through Context.getSystemService directly rather than through
        // ContextHelper as the other lookups do.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
        int simState = telephony.getSimState();

        // Starts as true, and only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN turn it false, so states
        // such as PIN_REQUIRED, NETWORK_LOCKED or READY all count as having a SIM.
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Returns the subscriber id from TelephonyManager.getSubscriberId, or an empty string if
     * anything throws, such as a SecurityException when access is denied or a NullPointerException
     * from a null manager. A null returned by getSubscriberId itself is passed through unchanged.
     */
    public static String getSimIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
        try {
            return tm.getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Takes the first three characters of an operator string, which TelephonyManager reports as
     * MCC followed by MNC, and returns the country code mapped to them; "31026", for example, is
     * looked up as "310". A null, empty or shorter-than-three operator gives an empty string,
     * while a prefix missing from the table gives null, so callers must handle both results.
     */
    public static String getCountryCodeByMCC(Context ctx, String operator) {
        if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
            String mcc = operator.substring(0, 3);
            return mccCountryMap.get(mcc);
        }
        return "";
    }
}
