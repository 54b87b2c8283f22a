/*
 * Calling a() creates the f_2 config, which registers itself under its placement; a null placement
 * becomes empty.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;

/**
 * Stand-in for the ad service's native request, built by {@link a_2}; its config is a.
 */
public final class n {

    public static final class a_2 {
        private final Context context;
        private final String unit;
        private String placement = "";
        private long timeoutMs;
        private m options = new m.a_2().a();

        public a_2(Context context, String unit) {
            this.context = context;
            this.unit = unit;
        }

        public a_2 a(String placement, long timeoutMs) {
            this.placement = placement == null ? "" : placement;
            this.timeoutMs = timeoutMs;
            return this;
        }

        public a_2 a(m options) {
            this.options = options;
            return this;
        }

        public n a() {
            return new n(new f_2(context, unit, placement, timeoutMs, options));
        }
    }

    public final f_2 a;

    private n(f_2 config) {
        a = config;
    }
}
