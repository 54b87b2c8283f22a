package org.galvalor.stark.interstitial.comb;

import android.view.View;

import org.galvalor.stark.nativeads.NativeAd;

/**
 * A loaded interstitial: its native ad, how its views take clicks (layoutType, and the platforms
 * whose ads may use them, as comma-ended marks), and who hears it close.
 */
public class LoadResult {

    public interface CloseListener {
        void onClosed();
    }

    public final NativeAd nativeAd;
    public final int layoutType;
    public final String clickablePlatforms;
    public final CloseListener closeListener;

    public LoadResult(NativeAd nativeAd, int layoutType, String clickablePlatforms, CloseListener closeListener) {
        this.nativeAd = nativeAd;
        this.layoutType = layoutType;
        this.clickablePlatforms = clickablePlatforms;
        this.closeListener = closeListener;
    }

    /**
     * Frees the ad once its screen closes.
     */
    public void release(View rootView) {
        nativeAd.clear(rootView);
        nativeAd.getBaseNativeAd().destroy();
    }
}
