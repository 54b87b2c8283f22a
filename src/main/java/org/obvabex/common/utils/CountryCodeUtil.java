/*
 * Classifies a country code as European using a set decoded once in the static initializer.
 * Country codes come from the caller, the SIM through SimcardUtils, or the device locale.
 * isEuropeSmart tries these sources in that order and uses the first non-empty one.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.util.HashSet;
import java.util.Locale;

/**
 * 国家代码相关工具
 */
public class CountryCodeUtil {

    private static final HashSet<String> europeCountryCodes;

    static {
        // A byte array is decoded into one string and split on a decoded separator. Each part
        // becomes a set entry, and duplicates collapse.
        String[] local = StringCodeUtils.decodeString(new byte[]{}).split(
                StringDecoder.decode("aQ=="));
        europeCountryCodes = new HashSet<>(local.length);
        for (String s : local) {
            europeCountryCodes.add(s);
        }
    }

    /**
     * 获取当前所在国家，通过locale
     */
    public static String getLocalCountryCode(Context context) {
        Locale locale;
        //7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            // On API 24 and later, the first locale in the user's preference list decides. The
            // result can be an empty string.
            locale = localeList.get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale.getCountry();
    }

    /**
     * 通过SIM卡的MCC获取国家代码
     */
    @Deprecated
    public static String getMccCountryCode(Context context) {
       return SimcardUtils.getSimMccCountryCode(context);
    }

    /**
     * 判断是否是欧洲国家，通过国家代码
     */
    public static boolean isEurope(String country) {
        if (TextUtils.isEmpty(country)) {
            return false;
        } else {
            // Upper-casing with Locale.US keeps the comparison the same on every device locale; a
            // Turkish locale, for example, would map "i" to a dotted "İ".
            return europeCountryCodes.contains(country.toUpperCase(Locale.US));
        }
    }

    /**
     * 依次使用传入的国家代码、mcc、locale判断
     * 返回是否是欧洲的标志
     */
    public static boolean isEuropeSmart(Context context, String appsflayerCc) {
        // The first non-empty source decides, even if it is not European. For example, a caller
        // code of "US" returns false without checking the SIM. A SIM code of "FR" is used only
        // when the caller code is empty, and the locale only when both are empty.
        if (!TextUtils.isEmpty(appsflayerCc)) {
            return isEurope(appsflayerCc);
        } else {
            String mcc = getMccCountryCode(context);
            if (!TextUtils.isEmpty(mcc)) {
                return isEurope(mcc);
            } else {
                String local = getLocalCountryCode(context);
                if (!TextUtils.isEmpty(local)) {
                    return isEurope(local);
                }else {
                    return false;
                }
            }
        }
    }
}
