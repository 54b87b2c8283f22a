package org.galvalor.stark.interstitial.comb.pool;

import java.util.ArrayList;
import java.util.List;

/**
 * The interstitial units' configs that the loaders keep.
 */
public final class AdPool {

    private static final AdPool INSTANCE = new AdPool();

    public final List<Object> configs = new ArrayList<>();

    private AdPool() {
    }

    public static AdPool getInstance() {
        return INSTANCE;
    }
}
