/*
 * Result of RollerAdManager.pickAd: the chosen ad, its pool priority 3, 2 or 1, and a millisecond
 * time.
 */
package com.ixlefen.flashlight.stark.ads.cache;

import org.galvalor.stark.nativeads.k;

public final class AdLoadResult {
    public k ad;
    public int priority;
    public long timeoutMs;
}
