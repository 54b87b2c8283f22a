/*
 * Process-wide singleton for the clean, recommend and interstitial ad settings. Values are read
 * from a local property file through the inherited get, getLong and getInt. A remote config object
 * is exposed so callers can pass each local value to a remote lookup as its default. Several key
 * strings match BoostAdConfig's, but they are read from a different file.
 */
package org.lormetor.notify.clean.ads;

import android.content.Context;
import android.text.TextUtils;

public class CleanAdConfig extends org.obvabex.common.env.PropFileImpl {

    /**
     * Public because AdRequestFactory, InterstitialAdManager and RecommendAdLoader all call the
     * remote lookup with these two fields.
     */
    public org.galvalor.v5helper.lib.V5RemoteConfig props;

    public Context context;


    private CleanAdConfig(Context context) {
        super(context, KEY_CONFIG_FILE_NAME, null, false);
        // The application context is kept so the singleton does not hold on to an Activity
        // context.
        this.context = context.getApplicationContext();
        props = new org.galvalor.v5helper.lib.V5RemoteConfig();
    }

    private static volatile CleanAdConfig INSTANCE;


    private static final String KEY_CONFIG_FILE_NAME = "notify_clean_ads.prop";

    public static final String KEY_WAITING_TIME = "stark.best.waiting.second";
    /**
     * AdRequestFactory tries KEY_AD_SOURCES_STRATEGY first, then BoostAdConfig's strategy key,
     * then this one. It stops at the first non-empty value.
     */
    public static final String KEY_AD_SOURCE_STRATEGY = "notify.clean.ad.source.strategy";
    public static final String KEY_AD_SOURCES_STRATEGY = "notify.clean.ad.sources.strategy";
    public static final String KEY_TIME_OUT = "stark.ad_resource.timeout.second";
    public static final String KEY_CLEAN_REQUEST_TYPE = "stark.request.type";
    public static final String KEY_CHECK_FB_APP_ENABLE = "stark.check.fb.app.enable";
    public static final String KEY_EXPIRED_TIME = "stark.ad.expired.time.s";
    public static final String KEY_EXPIRED_TIME_M = "stark.ad.source.expired.time.m";

    /**
     * The recommend and interstitial keys have no stark prefix. Some interstitial keys are written
     * inline by their callers.
     */
    public static final String KEY_RECOMMEND_STRATEGY = "notify.clean.recommend_strategy";
    public static final String KEY_RECOMMEND_REQUEST_TYPE = "notify.clean.recommend_request_type";


    public static CleanAdConfig getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CleanAdConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CleanAdConfig(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Swaps in a freshly constructed instance under the class lock. References obtained earlier
     * keep the old one.
     */
    public static void reset(Context context) {
        synchronized (CleanAdConfig.class) {
            INSTANCE = new CleanAdConfig(context.getApplicationContext());
        }

    }

    /**
     * Treats an empty value like a missing one. If get returns "", defVal is returned instead, so
     * callers never see "" unless defVal is "".
     */
    public final String getString(String key, String defVal)
    {
        String ret = get(key);
        return !TextUtils.isEmpty(ret) ? ret : defVal;
    }
}
