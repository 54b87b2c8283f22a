package org.galvalor.stark.nativeads.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.galvalor.stark.nativeads.k;

/**
 * Stand-in for the ad service's cache of ads kept per cache key: a for loaded ads, b for ads kept
 * back. This stand-in never gathers more ads than asked, so only what a caller puts here is held.
 */
public final class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public final Map<String, ArrayList<k>> a = new HashMap<>();
    public final Map<String, ArrayList<k>> b = new HashMap<>();

    public static b_2 a() {
        return INSTANCE;
    }

    /**
     * Takes up to count ads held under the key, loaded ones first.
     */
    public synchronized ArrayList<k> a(String key, int count) {
        ArrayList<k> taken = new ArrayList<>();
        for (Map<String, ArrayList<k>> map : new Map[]{a, b}) {
            ArrayList<k> held = map.get(key);
            while (held != null && !held.isEmpty() && taken.size() < count) {
                taken.add(held.remove(0));
            }
        }
        return taken;
    }
}
