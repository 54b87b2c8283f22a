/*
 * Chooses an ad to show from the three pools by priority. The constructor registers one listener
 * per pool and seeds adsByPriority with each pool's current ads list. Each listener then replaces
 * its priority's entry when that pool delivers a new list, and reports the priority to the
 * AdsListener. prefetchAll asks the low, high and middle pools to load, and pickAd tries
 * priorities 3, 2 and 1 in turn, returning the first ad that passes AdPoolBase.isValid.
 */
package com.ixlefen.flashlight.stark.ads.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.nativeads.a.b_2;
import org.galvalor.stark.nativeads.k;
import org.galvalor.stark.nativeads.p;

public final class RollerAdManager {

    public Context context;
    public boolean enabled;
    public AdsListener listener;

    public int currentPriority = -1;
    // Loaded ads keyed by priority: 3 high, 2 middle, 1 low
    Map<Integer, List<k>> adsByPriority = new HashMap<>();


    public RollerAdManager(Context context) {
        // The application context is stored, so the pool singletons created below hold a
        // long-lived context.
        this.context = context.getApplicationContext();
        HighAdPool.getInstance(this.context).addListener(highListener);
        LowAdPool.getInstance(this.context).addListener(lowListener);
        MiddleAdPool.getInstance(this.context).addListener(middleListener);

        // These lists are null for pools that have not loaded yet; the map holds those nulls until
        // the listeners fill them.
        List<k> ads3 = HighAdPool.getInstance(this.context).ads;
        List<k> ads1 = LowAdPool.getInstance(this.context).ads;
        List<k> ads2 = MiddleAdPool.getInstance(this.context).ads;
        adsByPriority.put(3, ads3);
        adsByPriority.put(2, ads2);
        adsByPriority.put(1, ads1);
    }

    public final void prefetchAll() {
        // Each pool's requestAds returns early while it holds a valid ad or has a load in
        // progress, so repeated calls do not start duplicate loads.
        LowAdPool.getInstance(context).prefetch();
        HighAdPool.getInstance(context).prefetch();
        MiddleAdPool.getInstance(context).prefetch();
    }

    /**
     * Picks the first valid ad, trying the highest priority first.
     * @return the picked ad with its priority and display time, or null if none is valid
     */
    public final AdLoadResult pickAd() {

        if (adsByPriority == null) {
            return null;
        }
        List<k> ads3 = adsByPriority.get(3);
        List<k> ads2 = adsByPriority.get(2);
        List<k> ads1 = adsByPriority.get(1);

        AdLoadResult res = null;

        // Tiers are tried strictly in order, so a valid high ad wins even when lower tiers also
        // have one; with no valid high ad but valid middle and low ads, the result has priority 2
        // and timeoutMs 20000.
        if (ads3 != null && firstValidAd(ads3) != null) {
            k ad = firstValidAd(ads3);
            res = new AdLoadResult();
            res.ad = ad;
            res.priority = 3;
            res.timeoutMs = 30000L;
        } else if (ads2 != null && firstValidAd(ads2) != null) {
            k ad = firstValidAd(ads2);
            res = new AdLoadResult();
            res.ad = ad;
            res.priority = 2;
            res.timeoutMs = 20000L;
        } else if (ads1 != null && firstValidAd(ads1) != null) {
            k ad = firstValidAd(ads1);
            res = new AdLoadResult();
            res.ad = ad;
            res.priority = 1;
            res.timeoutMs = 10000L;
        }

        return res;
    }

    /**
     * Returns the first ad in list order that passes isValid, or null for a null list or a list
     * with no valid ad.
     */
    private static k firstValidAd(List<k> ads) {
        if (ads != null) {
            for (k ad : ads) {
                if (AdPoolBase.isValid(ad)) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the priority-3 entry with the pool's new list, then reports priority 3 to listener
     * if one is set.
     */
    public b_2 highListener = new b_2() {
        @Override
        public final void a(List<k> ads) {
            if (adsByPriority != null && adsByPriority.containsKey(3)) {
                adsByPriority.remove(3);
            }
            if (adsByPriority != null) {
                adsByPriority.put(3, ads);
            }
            if (listener != null) {
                listener.onAdsLoaded(3);
            }
        }

        @Override
        public final void a(p error) {
            if (listener != null) {
                String errorMsg = error.u;
            }
        }
    };
    /**
     * Same handling for the middle pool under priority 2.
     */
    public b_2 middleListener = new b_2() {
        @Override
        public final void a(List<k> ads) {
            if (adsByPriority != null && adsByPriority.containsKey(2)) {
                adsByPriority.remove(2);
            }
            if (adsByPriority != null) {
                adsByPriority.put(2, ads);
            }
            if (listener != null) {
                listener.onAdsLoaded(2);
            }

        }

        @Override
        public final void a(p error) {
            if (listener != null) {
                String errorMsg = error.u;
            }
        }
    };
    /**
     * Same handling for the low pool under priority 1.
     */
    public b_2 lowListener = new b_2() {
        @Override
        public final void a(List<k> ads) {
            if (adsByPriority != null && adsByPriority.containsKey(1)) {
                adsByPriority.remove(1);
            }
            if (adsByPriority != null) {
                adsByPriority.put(1, ads);
            }
            if (listener != null) {
                listener.onAdsLoaded(1);
            }
        }

        @Override
        public final void a(p error) {
            if (listener != null) {
                String errorMsg = error.u;
            }
        }
    };

    /**
     * Callback for the owner of this manager; priority is 3, 2 or 1, matching the pool that just
     * delivered ads.
     */
    public interface AdsListener {
        void onAdsLoaded(int priority);
    }
}
