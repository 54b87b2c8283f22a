/*
 * Deprecated wrapper kept so older callers keep working. Most of its methods forward unchanged to
 * SimcardUtils. The only state it handles itself is the registered operator value and a debug MCC
 * value, both stored in ObvabexPref.
 */
package org.obvabex.common.utils;

import android.content.Context;

import com.ixlefen.flashlight.StringDecoder;

/**
 * @deprecated
 * 请使用 {@link SimcardUtils}
 */
@Deprecated
public class SimUtils {

    /**
     * Both constants are decoded once, when the class loads.
     */
    public static final String MCC_CHINA = StringDecoder.decode("");
    public static final String SP_KEY_REGISTERED_MCC_MNC = StringDecoder.decode("");

    public static void setDebugMccMnc(Context ctx, String mcc) {
        // Stored under its own decoded key, not SP_KEY_REGISTERED_MCC_MNC; no method in this class
        // reads that key back.
        ObvabexPref.setString(ctx, StringDecoder.decode(""), mcc);
    }

    public static void setRegisteredMccMnc(Context ctx) {
        // Snapshots the current SIM operator into preferences; getRegisteredMccMnc reads it back
        // and gives null until this has run.
        ObvabexPref.setString(ctx, SP_KEY_REGISTERED_MCC_MNC, SimcardUtils.getSimOperator(ctx));
    }

    public static String getRegisteredMccMnc(Context ctx) {
        return ObvabexPref.getString(ctx, SP_KEY_REGISTERED_MCC_MNC, null);
    }

    /**
     * From here on, each method passes its argument straight to the SimcardUtils method of the
     * same purpose, so results, null handling and permission needs are whatever SimcardUtils does.
     */
    public static String getOverridedSimOperator(Context ctx) {
        return SimcardUtils.getOverrideSimOperator(ctx);
    }

    public static String getOverridedNetOperator(Context ctx) {
        return SimcardUtils.getOverrideNetOperator(ctx);
    }

    public static String getCurrentOperator(Context ctx) {
        return SimcardUtils.getCurrentOperator(ctx);
    }

    public static boolean isOperatorEmpty(String mccMnc) {
        return SimcardUtils.isOperatorEmpty(mccMnc);
    }

    /**
     * 是否装有中国SIM卡
     *
     * @param ctx application context
     */
    public static boolean isChinaSimCard(Context ctx) {
        return SimcardUtils.isChinaSimCard(ctx);
    }

    public static boolean isInChina(Context ctx) {
        return SimcardUtils.isInChina(ctx);
    }

    public static boolean isCNLang() {
        return SimcardUtils.isCNLang();
    }

    public static boolean hasSimCard(Context ctx) {
        return SimcardUtils.hasSimCard(ctx);
    }

    public static String getSimIMSI(Context ctx) {
	    return SimcardUtils.getSimIMSI(ctx);
    }

}
