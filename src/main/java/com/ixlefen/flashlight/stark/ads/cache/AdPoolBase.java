/*
 * Base for the three singleton pools, which keep a list of loaded ads and pass load results on to
 * registered listeners. requestAds returns early while a held ad is still valid or the previous
 * request still reports a load in progress. Otherwise it asks the subclass for a new request
 * through createRequest, attaches the shared callback lsn, and drives the load itself: it first
 * takes ads already stored under the request's key, then asks for the remainder. When a load
 * finishes, lsn stores the returned list in ads and calls every listener, which is how
 * RollerAdManager learns of new ads.
 */
package com.ixlefen.flashlight.stark.ads.cache;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.nativeads.a.b_2;
import org.galvalor.stark.nativeads.e_2;
import org.galvalor.stark.nativeads.k;
import org.galvalor.stark.nativeads.n;
import org.galvalor.stark.nativeads.p;

public abstract class AdPoolBase {

    protected Context context;
    private n request;
    /**
     * Last list delivered to lsn; null until the first successful load. RollerAdManager reads it
     * when constructed.
     */
    List<k> ads;
    /**
     * Listeners called by lsn; addListener keeps this list free of duplicates.
     */
    List<b_2> listeners;

    protected AdPoolBase(Context context) {
        this.context = context;
        this.listeners = new ArrayList<>(5);
    }

    /**
     * Single callback attached to every request this pool creates; it stores the list before
     * notifying, so listeners that read ads see the new list.
     */
    private b_2 lsn = new b_2() {
        @Override
        public final void a(List<k> list) {
            ads = list;
            notifyAdsLoaded(list);
        }

        @Override
        public final void a(p code) {
            notifyAdsLoadErr(code);

        }
    };

    protected abstract n createRequest();

    public final void requestAds(int expectedNumber) {
        // Keep the cached ads while at least one of them is still usable
        if (ads != null) {
            // One valid ad is enough to skip the request: a list with one ad failing isValid and
            // one passing keeps both and returns. The list is cleared only when no ad passes.
            for (final k ad : ads) {
                if (isValid(ad)) {
                    return;
                }
            }
            // Clearing in place also empties the list for anyone holding the same reference, such
            // as RollerAdManager's map.
            ads.clear();
        }

        /**
         * If the previous request still has an unfinished load in progress,
         * the new request is discarded.
         */
        if (this.request != null && isUnfinished(this.request)) {
            return;
        }

        request = createRequest();
        if (request != null) {
            // lsn becomes the config's d and is also assigned to field c of every e_2 still
            // reachable in config.c, the same field the new e_2 gets from config.d below.
            org.galvalor.stark.nativeads.f_2 config = request.a;
            config.d = lsn;
            if (config.c != null && !config.c.isEmpty()) {
                int len = config.c.size();
                for (int i = 0; i < len; i++) {
                    WeakReference<e_2> reqReference = config.c.get(i);
                    if (reqReference != null && reqReference.get() != null) {
                        reqReference.get().c = lsn;
                    }
                }
            }
            // A fresh e_2 is built from the config's a and b, gets lsn as its c and the expected
            // count as e, and is driven by the steps below.
            e_2 req = new e_2(config.a, config.b);
            req.c = config.d;
            req.e = expectedNumber;
            if (req.a != null) {
                org.galvalor.stark.a.a_2.a(req.a, req.d);
            }
            // The load goes ahead only when the static a_2.a() check is false or accepts req.a;
            // otherwise req.a is called with CONNECTION_ERROR.
            if (!org.galvalor.stark.b.a.a_2.a() || org.galvalor.stark.b.a.a_2.a(req.a)) {
                // A null or empty b fails at once with NETWORK_INVALID_PARAMETER.
                if (req.b == null || req.b.isEmpty()) {
                    req.a(p.NETWORK_INVALID_PARAMETER);
                } else {
                    // Nothing more happens while req.h is set; isUnfinished treats h as a load
                    // still in progress.
                    if (!req.h) {
                        org.galvalor.stark.nativeads.b.b_2 adCache = org.galvalor.stark.nativeads.b.b_2.a();
                        String cacheKey = req.f;
                        int cachedCount;
                        // cachedCount adds the sizes of the two lists stored under key req.f, and
                        // an empty key counts as 0; for example, 1 ad in map a and 2 in map b give
                        // 3.
                        if (!TextUtils.isEmpty(cacheKey)) {
                            ArrayList<k> cached = adCache.a.get(cacheKey);
                            ArrayList<k> cachedExtra = adCache.b.get(cacheKey);
                            if (cached != null && !cached.isEmpty()) {
                                cachedCount = cached.size();
                            } else {
                                cachedCount = 0;
                            }
                            if (cachedExtra != null && !cachedExtra.isEmpty()) {
                                cachedCount += cachedExtra.size();
                            }
                        } else {
                            cachedCount = 0;
                        }
                        // When stored ads exist, the list returned for key f and count e is added
                        // to req.i. If req.a() then holds, req.b() is called; otherwise the
                        // shortfall is requested, e.g. expected 3 with 1 taken asks for 2. With
                        // nothing stored, the full count is requested.
                        if (cachedCount > 0) {
                            ArrayList<k> list = org.galvalor.stark.nativeads.b.b_2.a().a(req.f, req.e);
                            if (list != null && list.size() > 0) {
                                req.i.addAll(list);
                                if (req.a()) {
                                    req.b();
                                } else {
                                    req.a(req.e - req.i.size());
                                }
                            } else {
                                req.a(req.e);
                            }
                        } else {
                            req.a(req.e);
                        }
                    }
                }
            } else {
                req.a(p.CONNECTION_ERROR);
            }

            // The new e_2 is recorded weakly in config.c, so later calls can find it through
            // isUnfinished and re-point its callback without keeping it alive.
            config.c.add(new WeakReference<>(req));
        }
    }

    /**
     * True when any still-reachable e_2 recorded for this request has h set; collected or null
     * entries count as idle, and a null request never counts as unfinished.
     */
    private boolean isUnfinished(n request) {
        if (request == null) {
            return false;
        }
        org.galvalor.stark.nativeads.f_2 config = request.a;
        boolean isLoading = false;
        if (config.c != null && !config.c.isEmpty()) {
            int len = config.c.size();
            for (int i = 0; i < len; i++) {
                WeakReference<e_2> reqReference = config.c.get(i);
                if (reqReference != null && reqReference.get() != null) {
                    if (reqReference.get().h) {
                        isLoading = true;
                        break;
                    }
                }
            }
        }
        return isLoading;
    }

    public final void addListener(b_2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(b_2 listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are walked by index with the size read once, and null entries are skipped.
     */
    void notifyAdsLoaded(List<k> ads) {
        if (!listeners.isEmpty()) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                b_2 item = listeners.get(i);
                if (item != null) {
                    item.a(ads);
                }
            }
        }
    }

    void notifyAdsLoadErr(p code) {
        if (!listeners.isEmpty()) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                b_2 item = listeners.get(i);
                if (item != null) {
                    item.a(code);
                }
            }
        }
    }

    /**
     * An ad is usable only when it is non-null and both f() and e() return false; the pools and
     * RollerAdManager.pickAd share this test.
     */
    public static boolean isValid(k ad) {
        return ad != null &&
                !ad.f() &&
                !ad.e();
    }
}
