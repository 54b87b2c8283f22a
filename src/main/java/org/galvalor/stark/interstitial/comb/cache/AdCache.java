package org.galvalor.stark.interstitial.comb.cache;

import java.util.HashMap;
import java.util.Map;

import org.galvalor.stark.interstitial.comb.LoadResult;

/**
 * Loaded interstitials waiting to be shown, by unit id. One that has been shown leaves the cache.
 */
public final class AdCache {

    private static final AdCache INSTANCE = new AdCache();

    private final Map<String, LoadResult> results = new HashMap<>();

    private AdCache() {
    }

    public static AdCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String unitId, LoadResult result) {
        results.put(unitId, result);
    }

    public synchronized LoadResult get(String unitId) {
        return results.get(unitId);
    }

    public synchronized void markShown(String unitId, LoadResult result) {
        if (results.get(unitId) == result) {
            results.remove(unitId);
        }
    }
}
