package org.galvalor.stark.nativeads;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * A loaded native ad as the app shows it: its network's ad and platform. prepare binds the ad to
 * a layout: the ad counts as shown at once, and a click on its clickable views (the call to
 * action unless given) counts as a click.
 */
public class NativeAd {

    public interface EventListener {
        void onImpressed();

        void onClicked();
    }

    private final BaseNativeAd baseNativeAd;
    private final NativeAdPlatform platform;
    private EventListener eventListener;
    private boolean impressed;

    public NativeAd(BaseNativeAd baseNativeAd, NativeAdPlatform platform) {
        this.baseNativeAd = baseNativeAd;
        this.platform = platform;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public NativeAdPlatform getPlatform() {
        return platform;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
        if (impressed && listener != null) {
            listener.onImpressed();
        }
    }

    public void prepare(ViewBinder binder) {
        NativeViewHolder holder = new NativeViewHolder(binder);
        baseNativeAd.bindNativeAd(holder);
        bind(holder, holder.callToActionView == null ? Collections.<View>emptyList()
                : Collections.singletonList(holder.callToActionView));
    }

    public void prepare(ViewBinder binder, List<View> clickableViews) {
        NativeViewHolder holder = new NativeViewHolder(binder);
        baseNativeAd.bindNativeAdWithViews(holder, clickableViews);
        bind(holder, clickableViews);
    }

    private void bind(NativeViewHolder holder, List<View> clickableViews) {
        baseNativeAd.registerView(holder.rootView);
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseNativeAd.onAdClicked();
                    if (eventListener != null) {
                        eventListener.onClicked();
                    }
                }
            });
        }
        impressed = true;
        if (eventListener != null) {
            eventListener.onImpressed();
        }
    }

    /**
     * Unbinds the ad from its layout.
     */
    public void clear(View rootView) {
        baseNativeAd.unbindView(rootView);
    }
}
