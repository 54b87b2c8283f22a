package org.galvalor.stark.nativeads;

import android.text.TextUtils;

/**
 * Stand-in for the ad service's request options: how long the ads of each source stay valid,
 * given as "source:seconds" pairs separated by commas. A source that is not named keeps its ads
 * for an hour.
 */
public final class m {

    public static final class a_2 {
        private String expired = "";

        public a_2 a(String expired) {
            this.expired = expired == null ? "" : expired;
            return this;
        }

        public m a() {
            return new m(expired);
        }
    }

    private final String expired;

    private m(String expired) {
        this.expired = expired;
    }

    /**
     * Milliseconds that an ad from the source stays valid.
     */
    public long a(String source) {
        for (String pair : expired.split(",")) {
            String[] parts = pair.trim().split(":");
            if (parts.length == 2 && parts[0].trim().equals(source) && !TextUtils.isEmpty(parts[1].trim())) {
                return Long.parseLong(parts[1].trim()) * 1000L;
            }
        }
        return 3600000L;
    }
}
