/*
 * Singleton pool for the first placement id. createRequest builds its request through RollerAds,
 * and prefetch reads a hold count from RollerAdsLoader (default 1) and passes it to requestAds as
 * the expected number of ads.
 */
package com.ixlefen.flashlight.stark.ads.cache;

import android.content.Context;

import com.ixlefen.flashlight.stark.ads.RollerAds;
import com.ixlefen.flashlight.stark.ads.config.RollerAdsLoader;

import org.galvalor.stark.nativeads.n;

public class HighAdPool extends AdPoolBase {

    private static HighAdPool instance;

    private HighAdPool(Context context) {
        super(context);
    }

    public final void prefetch() {
        RollerAdsLoader loader = RollerAdsLoader.getInstance(this.context);
        int requestCount = loader.props.getInt(loader.context, "laR69Ts",
                loader.getInt("roller.ads.high.hold.count", 1));
        super.requestAds(requestCount);

    }

    public static HighAdPool getInstance(Context context) {
        // The instance is created on the first call with the context given then; later contexts
        // are ignored.
        if (instance == null) {
            synchronized (HighAdPool.class) {
                instance = new HighAdPool(context);
            }
        }
        return instance;
    }

    @Override
    protected final n createRequest() {
        return RollerAds.buildRollerAd(context, "EFL-MainRollerStrip1-0001");
    }
}
