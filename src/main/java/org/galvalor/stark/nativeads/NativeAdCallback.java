package org.galvalor.stark.nativeads;

import android.view.View;

import java.util.List;

/**
 * What a native ad does when it is bound to views and unbound.
 */
public interface NativeAdCallback {
    void bindNativeAd(NativeViewHolder holder);

    void bindNativeAdWithViews(NativeViewHolder holder, List<View> clickableViews);

    void registerView(View view);

    void unbindView(View view);

    void destroy();
}
