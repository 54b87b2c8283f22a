package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.openapi.AdActionListener;

/**
 * An interstitial ad waiting to be shown, and who hears when its screen is gone.
 */
public class CachedAd {

    public final NativeAd2 nativeAd;
    private final AdActionListener actionListener;

    public CachedAd(NativeAd2 nativeAd, AdActionListener actionListener) {
        this.nativeAd = nativeAd;
        this.actionListener = actionListener;
    }

    public AdActionListener getActionListener() {
        return actionListener;
    }
}
