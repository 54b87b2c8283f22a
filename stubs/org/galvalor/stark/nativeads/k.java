package org.galvalor.stark.nativeads;

/**
 * Stand-in for the ad service's native ad (no ad network here): a placeholder ad from one source,
 * with the time it expires at. f() is true once it has expired, e() once it has been shown.
 */
public class k {

    public final String source;
    public final String title;
    private final long expiresAt;
    private boolean shown;

    public k(String source, String title, long expiresAt) {
        this.source = source;
        this.title = title;
        this.expiresAt = expiresAt;
    }

    public boolean f() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public boolean e() {
        return shown;
    }

    /**
     * Records that the ad was shown; a shown ad is not shown again.
     */
    public void a() {
        shown = true;
    }
}
