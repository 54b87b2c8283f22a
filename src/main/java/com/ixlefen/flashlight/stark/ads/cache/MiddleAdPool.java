/*
 * Singleton pool for the second placement id. prefetch passes a hold count from RollerAdsLoader
 * (default 1) to requestAds, and createRequest builds the request through RollerAds.
 */
package com.ixlefen.flashlight.stark.ads.cache;

import android.content.Context;

import com.ixlefen.flashlight.stark.ads.RollerAds;
import com.ixlefen.flashlight.stark.ads.config.RollerAdsLoader;

import org.galvalor.stark.nativeads.n;

public class MiddleAdPool extends AdPoolBase {

    private static MiddleAdPool instance;

    public static MiddleAdPool getInstance(Context context) {
        // Created on the first call with that call's context; later contexts are ignored.
        if (instance == null) {
            synchronized (MiddleAdPool.class) {
                instance = new MiddleAdPool(context);
            }
        }
        return instance;
    }

    private MiddleAdPool(Context context) {
        super(context);
    }

    public final void prefetch() {
        RollerAdsLoader loader = RollerAdsLoader.getInstance(this.context);
        int requestCount = loader.props.getInt(loader.context, "nk6ft",
                loader.getInt("roller.ads.middle.hold.count", 1));
        super.requestAds(requestCount);
    }

    @Override
    protected final n createRequest() {
        return RollerAds.buildRollerAd(context, "EFL-MainRollerStrip2-0002");
    }
}
