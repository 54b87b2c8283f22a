/*
 * Carries the shared state of one loaded native ad: display assets, a free-form extras map, an
 * expiry window and a stop flag. The view-binding and click callbacks are empty defaults that
 * network adapters override, while the timeout, stop and expiry logic is final. Expiry compares
 * the clock with loadTimeMillis and expireDuration, which the adapters fill in when they are built
 * and when their load succeeds.
 */
package org.galvalor.stark.nativeads;

import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.common.Preconditions;
import org.galvalor.stark.nativeads.tracking.AdEventListener;

public abstract class BaseNativeAd extends BaseAd  implements AdEventListener, NativeAdCallback {
    private boolean stopped;
    public long expireDuration;
    public long loadTimeMillis;
    public float weight;
    public Object extra;
    public String networkName;
    public RequestParams requestConfig;
    private int timeoutMillis = 1000;

    public String title;
    public String description;
    public String iconUrl;
    public String imageUrl;
    public String callToAction;
    private Double starRating;
    public ImageAsset coverImage;
    public ImageAsset icon;

    public final Map<String, Object> extras = new HashMap<>();

    /**
     * Hands out a shallow copy, so callers can't add or remove entries in the ad's own map.
     */
    public final Map<String, Object> getExtras() {
        return new HashMap<>(this.extras);
    }

    public final void addExtra(final String key, final Object value) {
        // The entry is stored only when the key check passes, so a null key is dropped; a null
        // value is still kept.
        if(Preconditions.NoThrow.checkNotNull(key, "addExtra key is not allowed to be null")) {
            this.extras.put(key, value);
        }
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void bindNativeAd(final NativeViewHolder holder) {

    }

    @Override
    public void bindNativeAdWithViews(final NativeViewHolder holder,
                                      final List<View> clickableViews) {

    }

    @Override
    public void registerView(View view) {
        
    }

    @Override
    public void unbindView(View view) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public final int getTimeoutMillis() {
        return timeoutMillis;
    }

    @Override
    public final boolean isStopped() {
        return this.stopped;
    }

    public final void setStarRating(final Double starRating) {
        // Only ratings between 0 and 5 are taken
        if (starRating != null && starRating >= 0.0 && starRating <= 5.0) {
            this.starRating = starRating;
        }
    }

    public final boolean isExpired() {
        final long now = System.currentTimeMillis();
        // A load time in the future, as after the device clock moves back, counts as expired.
        if (now < loadTimeMillis) {
            return true;
        }
        // With loadTimeMillis 1000 and expireDuration 500, now 1400 gives 400 and is not expired;
        // now 1600 gives 600 and is expired.
        return now - loadTimeMillis > expireDuration;
    }

    @Override
    public final void stop() {
        // Nothing in this class clears the flag again.
        this.stopped = true;
    }
}
