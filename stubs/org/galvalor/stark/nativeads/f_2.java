package org.galvalor.stark.nativeads;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad service's request config: the context a, the placement string b (the
 * sources, "source:unit" pairs separated by commas), the loads started for it c, the listener d,
 * and the unit, timeout and options that the builder gave.
 */
public final class f_2 {

    private static final Map<String, f_2> BY_PLACEMENT = new HashMap<>();

    public final Context a;
    public final String b;
    public final List<WeakReference<e_2>> c = new ArrayList<>();
    public org.galvalor.stark.nativeads.a.b_2 d;
    public final String unit;
    public final long timeoutMs;
    public final m options;

    f_2(Context context, String unit, String placement, long timeoutMs, m options) {
        this.a = context;
        this.unit = unit;
        this.b = placement;
        this.timeoutMs = timeoutMs;
        this.options = options;
        synchronized (BY_PLACEMENT) {
            BY_PLACEMENT.put(placement, this);
        }
    }

    /**
     * The latest config built for the placement string, or null.
     */
    static f_2 of(String placement) {
        synchronized (BY_PLACEMENT) {
            return BY_PLACEMENT.get(placement);
        }
    }
}
