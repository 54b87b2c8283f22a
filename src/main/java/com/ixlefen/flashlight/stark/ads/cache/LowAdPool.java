/*
 * Singleton pool for the third placement id. prefetch passes a hold count from RollerAdsLoader
 * (default 1) to requestAds, and createRequest builds the request through RollerAds.
 */
package com.ixlefen.flashlight.stark.ads.cache;

import android.content.Context;

import com.ixlefen.flashlight.stark.ads.RollerAds;
import com.ixlefen.flashlight.stark.ads.config.RollerAdsLoader;

import org.galvalor.stark.nativeads.n;

public class LowAdPool extends AdPoolBase {

    private static LowAdPool instance;

    public static LowAdPool getInstance(Context context) {
        // Created on the first call with that call's context; later contexts are ignored.
        if (instance == null) {
            synchronized (LowAdPool.class) {
                instance = new LowAdPool(context);
            }
        }
        return instance;
    }

    public final void prefetch() {
        RollerAdsLoader loader = RollerAdsLoader.getInstance(this.context);
        int requestCount = loader.props.getInt(loader.context, "pGL1Oqa",
                loader.getInt("roller.ads.low.hold.count", 1));
        super.requestAds(requestCount);
    }

    private LowAdPool(Context context) {
        super(context);
    }

    @Override
    protected final n createRequest() {
        return RollerAds.buildRollerAd(context, "EFL-MainRollerStrip3-0003");
    }
}
