/*
 * Deprecated static facade for registration data that forwards to ObvabexPref and
 * RegistrationHelper. Most Context parameters are passed through. getChannelId and
 * getGooglePlayReferrerData ignore theirs and read RegistrationHelper's own state.
 */
package org.obvabex.common.utils;

import android.content.Context;

import com.ixlefen.flashlight.StringDecoder;

import org.obvabex.common.impl.RegistrationHelper;

@Deprecated
public class ApkRegisterUtils {
	
	public static final int INVALID_UI_VERSION = -1;
	
	public static final String CHANNEL_DIVIDER = StringDecoder.decode("");
	
	@Deprecated
	public static String getChannelId(Context context) {
        return RegistrationHelper.getChannelId();
    }
	
	@Deprecated
	public static final void saveChannelId(Context context, String channelId) {
		// Always throws, so any remaining caller fails at runtime instead of silently not saving.
		throw new RuntimeException(StringDecoder.decode(""));
	}
	
	/**
	 * This getter is not deprecated. It takes a channelId that is forwarded to the preference
	 * lookup.
	 */
	public static final String getClientId(Context context, String channelId) {
		return ObvabexPref.getTLVClientId(context, channelId);
	}
	
	@Deprecated
	public static final void saveClientId(Context context, String clientId) {
		ObvabexPref.saveTLVClientId(context, clientId);
	}
	
	@Deprecated
	public static boolean shouldRegister(Context context) {
		return ObvabexPref.shouldTLVRegister(context);
	}
	
	@Deprecated
	public static final void saveGooglePlayReferrerData(Context context, String referrer) {
		// Like saveChannelId, this always throws. Reads go through
		// RegistrationHelper.getFirstReferrer instead.
		throw new RuntimeException(StringDecoder.decode(""));
	}
	
	@Deprecated
	public static final String getGooglePlayReferrerData(Context context) {
		return RegistrationHelper.getFirstReferrer();
	}
	
	@Deprecated
	public static final void saveFacebookReferrerData(Context context, String referrer) {
        ObvabexPref.saveFacebookReferrerData(context, referrer);
    }
	
	@Deprecated
    public static final String getFacebookReferrerData(Context context) {
        return ObvabexPref.getFacebookReferrerData(context);
    }
	
	@Deprecated
	public static void saveUiVersion(Context context, int ver) {
		ObvabexPref.saveUiVersion(context, ver);
	}
	
	@Deprecated
	public static int getUiVersion(Context context) {
		return ObvabexPref.getUiVersion(context);
	}
	
}
