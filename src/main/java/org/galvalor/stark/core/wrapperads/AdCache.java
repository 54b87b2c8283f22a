/*
 * Keeps interstitial ads by key in one process-wide map. Every access is synchronized on the
 * class, put replaces any ad under the same key, and get returns null when none is stored.
 */
package org.galvalor.stark.core.wrapperads;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial ads waiting to be shown, by key.
 */
public final class AdCache {

    private static final Map<String, CachedAd> ADS = new HashMap<>();

    private AdCache() {
    }

    public static synchronized void put(String key, CachedAd ad) {
        ADS.put(key, ad);
    }

    public static synchronized CachedAd get(String key) {
        return ADS.get(key);
    }

    public static synchronized void remove(String key) {
        ADS.remove(key);
    }
}
