package com.ixlefen.flashlight.stark.ads.config;

import android.content.Context;

import org.galvalor.v5helper.lib.V5RemoteConfig;
import org.obvabex.common.env.PropFileImpl;

/**
 * Settings of the roller banner's three ad pools, from roller_strip_ads.prop; props is the remote
 * config that may override them.
 */
public final class RollerAdsLoader extends PropFileImpl {

    private static final String FILE_NAME = "roller_strip_ads.prop";

    private static volatile RollerAdsLoader instance;

    public final Context context;
    public final V5RemoteConfig props = new V5RemoteConfig();

    private RollerAdsLoader(Context context) {
        super(context, FILE_NAME, null, false);
        this.context = mContext;
    }

    public static RollerAdsLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (RollerAdsLoader.class) {
                if (instance == null) {
                    instance = new RollerAdsLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the instance, so later readers see the updated file.
     */
    public static void reload(Context context) {
        synchronized (RollerAdsLoader.class) {
            instance = new RollerAdsLoader(context);
        }
    }
}
