/*
 * Builds the request object for one of three fixed placement id strings; any other id yields null.
 * Each branch reads three settings from the RollerAdsLoader singleton: a string of source ids, a
 * string passed to m.a_2 as the expiry value, and a timeout in seconds that is converted to
 * milliseconds. These values go into the n.a_2 builder chain together with the application context
 * and the placement id. HighAdPool, MiddleAdPool and LowAdPool call this from createRequest with
 * the first, second and third id respectively.
 */
package com.ixlefen.flashlight.stark.ads;

import android.content.Context;

import com.ixlefen.flashlight.stark.ads.config.RollerAdsLoader;

import org.galvalor.a.d_2;
import org.galvalor.stark.nativeads.m;
import org.galvalor.stark.nativeads.n;

public final class RollerAds {
    public static n buildRollerAd(Context context, String placementId) {
        // Using the application context keeps the built request from referencing a short-lived
        // activity context.
        context = context.getApplicationContext();
        n nativeAd = null;

        // Placement ids are matched exactly; an unknown or null id falls through every branch and
        // the method returns null.
        if ("EFL-MainRollerStrip1-0001".equals(placementId)) {
            RollerAdsLoader loader = RollerAdsLoader.getInstance(context);
            // Each setting is read through loader.props, with the loader's own value for the named
            // property passed as the default.
            String placementIds = loader.props.getSourceStrategyString(loader.context, "KapJnyA", "xDv2vf",
                    d_2.a(loader, "roller.ads.high.str", ""));

            loader = RollerAdsLoader.getInstance(context);
            String effectiveTime = loader.props.getString(loader.context,
                    "Pa3zwt3", loader.get("roller.ads.high.expired.str", ""));

            loader = RollerAdsLoader.getInstance(context);
            // The setting is in seconds and is multiplied by 1000; if nothing overrides the
            // default of 20, timeoutMs is 20 * 1000 = 20000.
            long timeoutMs = loader.props.getLong(loader.context,
                    "MPpYeSy", loader.getLong("roller.ads.high.timeout.s", 20L)) * 1000;

            // The builder takes the source ids with the timeout, then an m built from the expiry
            // string, and the final a() produces the returned object.
            nativeAd = new n.a_2(context, placementId).
                    a(placementIds, timeoutMs).
                    a(new m.a_2().a(effectiveTime).a()).a();

        } else if ("EFL-MainRollerStrip2-0002".equals(placementId)) {

            // Same three reads as the first branch, using the middle-named defaults and their own
            // property keys.
            RollerAdsLoader loader = RollerAdsLoader.getInstance(context);
            String placementIds = loader.props.getSourceStrategyString(loader.context, "PPRBR8B", "HPuuDZ0",
                    d_2.a(loader, "roller.ads.middle.str", ""));

            loader = RollerAdsLoader.getInstance(context);
            String effectiveTime = loader.props.getString(loader.context,
                    "fHEYpB7", loader.get("roller.ads.middle.expired.str", ""));

            loader = RollerAdsLoader.getInstance(context);
            long timeoutMs = loader.props.getLong(loader.context,
                    "ck3uWx", loader.getLong("roller.ads.middle.timeout.s", 20L)) * 1000;

            nativeAd = new n.a_2(context, placementId).
                    a(placementIds, timeoutMs).
                    a(new m.a_2().a(effectiveTime).a()).a();
        } else if ("EFL-MainRollerStrip3-0003".equals(placementId)) {

            // Same pattern again with the low-named defaults.
            RollerAdsLoader loader = RollerAdsLoader.getInstance(context);
            String placementIds = loader.props.getSourceStrategyString(loader.context, "THkor9T", "GHkYb03",
                    d_2.a(loader, "roller.ads.low.str", ""));

            loader = RollerAdsLoader.getInstance(context);
            String effectiveTime = loader.props.getString(loader.context,
                    "hHDlIyn", loader.get("roller.ads.low.expired.str", ""));

            loader = RollerAdsLoader.getInstance(context);
            long timeoutMs = loader.props.getLong(loader.context,
                    "s9Bkk0", loader.getLong("roller.ads.low.timeout.s", 20L)) * 1000;

            nativeAd = new n.a_2(context, placementId).
                    a(placementIds, timeoutMs).
                    a(new m.a_2().a(effectiveTime).a()).a();
        }

        return nativeAd;
    }
}
