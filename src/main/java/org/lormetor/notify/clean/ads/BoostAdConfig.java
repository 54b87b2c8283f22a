/*
 * Process-wide singleton holding the boost placement's ad settings. It reads them from its own
 * property file and pairs them with a remote config object. AdRequestFactory reads a key from here
 * and then passes the value through props as that lookup's default.
 */
package org.lormetor.notify.clean.ads;

import android.content.Context;

public class BoostAdConfig extends org.obvabex.common.env.PropFileImpl {

    /**
     * Package-private so that AdRequestFactory can pass the remote config object and its context
     * to the remote lookups.
     */
    org.galvalor.v5helper.lib.V5RemoteConfig props;

    Context context;


    private BoostAdConfig(Context context) {
        super(context, KEY_CONFIG_FILE_NAME, null, false);
        // Unlike CleanAdConfig, this stores the context as given. Both getInstance and reset
        // already hand in the application context.
        this.context = context;
        props = new org.galvalor.v5helper.lib.V5RemoteConfig();
    }

    private static volatile BoostAdConfig INSTANCE;

    private static final String KEY_CONFIG_FILE_NAME = "notify_boost_ads.prop";

    public static final String KEY_TIME_OUT = "stark.ad_resource.timeout.second";
    public static final String KEY_WAITING_TIME = "stark.best.waiting.second";
    public static final String KEY_EXPIRED_TIME = "stark.ad.expired.time.s";
    public static final String KEY_BOOST_STRATEGY = "stark.ad.source.strategy";
    public static final String KEY_BOOST_REQUEST_TYPE = "stark.request.type";
    public static final String KEY_EXPIRED_TIME_M = "stark.ad.source.expired.time.m";



    /**
     * Double-checked locking on a volatile field, so concurrent first calls build only one
     * instance.
     */
    public static BoostAdConfig getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BoostAdConfig.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BoostAdConfig(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Replaces the instance unconditionally. Later getInstance calls see the new config, while
     * code already holding the old one keeps it.
     */
    public static void reset(Context context) {
        synchronized (BoostAdConfig.class) {
            INSTANCE = new BoostAdConfig(context.getApplicationContext());
        }
    }


}
