/*
 * A deprecated facade that forwards registration-related calls unchanged: the META-INF and default
 * channel lookups go to MetaInfFileUtil, and channel id, client id, token, referrer, tags and the
 * registered flag go to RegistrationHelper. It holds no state of its own apart from six key-name
 * constants.
 */
package org.bridevo.sharedpref;

import android.content.Context;

import java.util.List;

import com.ixlefen.flashlight.StringDecoder;
import org.obvabex.common.impl.MetaInfFileUtil;
import org.obvabex.common.impl.RegistrationHelper;

/**
 *
 * @deprecated use {@link RegistrationHelper} instead
 *
 */
@Deprecated
public class RegistrationUtil {
    /**
     * Each key constant is produced by StringDecoder.decode when the class is initialised; this
     * class never reads them itself and only exposes them to callers.
     */
    public static final String PREF_REGISTRATION = StringDecoder.decode("Nwo=");
    public static final String SP_KEY_CLIENT_ID = StringDecoder.decode("JgE=");
    public static final String SP_KEY_TAGS = StringDecoder.decode("MQo=");
    public static final String SP_KEY_REFERRER = StringDecoder.decode("Ih0=");
    public static final String SP_KEY_CHANNEL_ID = StringDecoder.decode("JgU=");
    public static final String SP_KEY_TOKEN = StringDecoder.decode("MQY=");

    public static String getMetaInfFileValue(String suffix, String prefixFrom) {
        return MetaInfFileUtil.getMetaInfFileValue(suffix, prefixFrom);
    }

    public static String getMetaInfPidFileValue(Context c) {
        return MetaInfFileUtil.getMetaInfPidFileValue(c);
    }

    public static String getDefaultChannelId(Context context) {
        return MetaInfFileUtil.getDefaultChannelId(context);
    }

    /**
     * The Context argument here and in the other RegistrationHelper-backed methods below is
     * accepted but not passed on; only the MetaInfFileUtil calls above use their context.
     */
    public static String getChannelId(Context c) {
        return RegistrationHelper.getChannelId();
    }

    /**
     * synchronized locks RegistrationUtil.class, so it only serialises callers that go through
     * this method, not direct calls to RegistrationHelper.setChannelId.
     */
    public static synchronized void setChannelId(Context c, String value) {
        RegistrationHelper.setChannelId(value);
    }

    public static final String getClientId(Context context) {
        return RegistrationHelper.getClientId();
    }

    public static final void setClientId(Context context, String clientId) {
        RegistrationHelper.setClientId(clientId);
    }

    public static boolean registered(Context context) {
        return RegistrationHelper.registered();
    }

    /**
     * Returns RegistrationHelper.getFirstReferrer() as it is; no store-specific lookup happens in
     * this method.
     */
    public static final String getGooglePlayReferrer(Context context) {
        return RegistrationHelper.getFirstReferrer();
    }

    public static final void setToken(Context context, String token) {
        RegistrationHelper.saveToken(token);
    }

    public static final String getToken(Context context) {
        return RegistrationHelper.getToken();
    }

    public static List<String> getTags(Context context) {
        return RegistrationHelper.getTags();
    }

    public static List<String> getFirstSourceTags(Context context) {
        return RegistrationHelper.getFirstInstallTags();
    }
}
