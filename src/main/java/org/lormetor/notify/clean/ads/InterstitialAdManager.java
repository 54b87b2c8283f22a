/*
 * Keeps one interstitial ad for a fixed placement. loadAd builds a request only when there is no
 * ad or the stored one fails its usability checks, and when no loader is active. It assembles the
 * request from CleanAdConfig values and their remote overrides. It first tries a pooled result for
 * the placement and only starts a fresh load if there is none. The loader's callback stores any
 * non-null result in ad. getLoadedAd hands that ad out only while it passes both checks. release
 * returns it to the shared pool.
 */
package org.lormetor.notify.clean.ads;

import android.content.Context;
import android.text.TextUtils;

import org.galvalor.stark.interstitial.comb.b_2;
import org.galvalor.stark.interstitial.comb.c_2;
import org.galvalor.stark.interstitial.comb.d_2;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private Context context;
    private d_2 loader;
    protected c_2 ad;

    private InterstitialAdManager(Context context)
    {
        // The context is stored as given, not converted to the application context.
        this.context = context;
    }

    public static InterstitialAdManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (InterstitialAdManager.class)
            {
                if (instance == null) {
                    instance = new InterstitialAdManager(context);
                }
            }
        }

        return instance;
    }

    public final void loadAd() {
        // The ad counts as idle when it is absent or when either a() or b() is true, which are the
        // same checks that make getLoadedAd return null.
        boolean adIsIdle = ad == null || ad.a() || ad.b();
        // The loader counts as idle when none exists yet or its b flag is false.
        boolean loaderIsIdle = loader == null || (!loader.b);
        if (adIsIdle && loaderIsIdle) {
            CleanAdConfig config = CleanAdConfig.getInstance(context);
            long expireSeconds = config.getLong("notify.clean.interstitial.best.wait.time.s", 5L);
            // With the default of 5, the wait time is 5 * 1000 = 5000 ms.
            long waitTime = config.props.getLong(config.context, "dPzQXwX", expireSeconds) * 1000L;
            config = CleanAdConfig.getInstance(context);
            String expiredTimeStr = config.getString("notify.clean.interstitial.expired.time.str", "");
            expiredTimeStr = config.props.getString(config.context, "FPrKIlA", expiredTimeStr);
            config = CleanAdConfig.getInstance(context);
            String idStr = org.galvalor.a.d_2.a(config, "notify.clean.interstitial.str", "");
            idStr = config.props.getSourceStrategyString(config.context, "Sa5L7sD", "1v5npb", idStr);
            config = CleanAdConfig.getInstance(context);
            long reqTimeout = config.getLong("notify.clean.interstitial.str.timeout.s", 5L);
            reqTimeout = config.props.getLong(config.context, "GG47Jbs", reqTimeout) * 1000L;
            config = CleanAdConfig.getInstance(context);
            int selectedStrategy = config.getInt("notify.clean.interstitial.request.type", 0);
            boolean reqSingleAd = config.props.getInt(config.context, "7HF0v1P", selectedStrategy) == 1;

            String placementId = "M-NotiCleanFull-Inter-0027";
            b_2.a_2 builder = new b_2.a_2();
            org.galvalor.stark.interstitial.comb.a_2.a_3 poolStrategy = new org.galvalor.stark.interstitial.comb.a_2.a_3();
            poolStrategy.a = reqSingleAd;
            poolStrategy.c = waitTime;
            builder.a = poolStrategy.a();
            builder.k = expiredTimeStr;
            // A comma-separated string such as "x,y" becomes {"x", "y"}. If the string is empty, h
            // stays unset and the default below takes over.
            if (!TextUtils.isEmpty(idStr)) {
                builder.h = idStr.split(",");
            }
            builder.j = reqTimeout;
            // Fill in defaults before building the config
            if (builder.a == null) {
                builder.a = new org.galvalor.stark.interstitial.comb.a_2.a_3().a();
            }
            // With no ids given, h is filled by copying each element of builder.i in order.
            if (builder.h == null || builder.h.length == 0) {
                builder.h = new String[builder.i.size()];
                for (int i = 0; i < builder.i.size(); i++) {
                    builder.h[i] = builder.i.get(i);
                }
            }
            b_2 adConfig = new b_2(builder, (byte) 0);
            loader = new d_2(context, adConfig, placementId);
            // Results that are null are ignored, so a failed load leaves any earlier ad in place.
            loader.d = new d_2.a_2() {
                @Override
                public final void a(c_2 result) {
                    if (result != null) {
                        ad = result;
                    }
                }
            };
            // Use a cached result for this placement if one is available
            c_2 cached = org.galvalor.stark.interstitial.comb.a.a_2.a().a(loader.e);
            if (cached != null) {
                loader.a(cached);
            } else {
                // c is set to -1 only on the fresh-load path, before a() starts the loader.
                loader.c = -1;
                loader.a();
            }
        }
    }

    /**
     * The field is copied to a local so all three checks and the return use the same reference.
     */
    public final c_2 getLoadedAd() {
        c_2 ad0 = ad;
        return (ad0 != null && !ad0.b() && !ad0.a()) ? ad0 : null;
    }

    /**清理InterstitialAd
     */
    public final void release() {
        // A usable ad, where both a() and b() are false, is kept untouched if the check on
        // whichever inner object a or b is set comes out true. Otherwise the ad goes into the
        // shared pool under the interstitial placement, and its f field and a(...) value are
        // cleared. The ad field itself is not nulled.
        if (ad != null) {
            if (!ad.a() && !ad.b()) {
                boolean loading;
                if (ad.a != null)
                    loading = !ad.a.g();
                else if (ad.b != null)
                    loading = !ad.b.c();
                else
                    loading = false;
                if (loading) {
                    return;
                }
            }
            org.galvalor.stark.interstitial.comb.a.a_2 pool = org.galvalor.stark.interstitial.comb.a.a_2.a();
            pool.b("M-NotiCleanFull-Inter-0027", ad);
            ad.f = null;
            ad.a(null);
        }
    }
}
