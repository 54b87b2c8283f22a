/*
 * Adapts Audience Network native banner ads to the host's native ad pipeline. loadAd casts the
 * generic request and listener to their native types, and startLoad builds a NativeBannerLoader,
 * keeping it in a field so destroy can reach it. The loader creates the SDK ad in initAd and
 * attaches the listener in loadNetworkAd. That listener maps SDK error codes to AdErrorCode
 * values. On success, createNativeAd wraps the ad in a NativeBannerAdHolder, which fills the
 * title, body and call to action, binds the AdChoices, icon and click views, and receives the
 * click and impression callbacks the loader forwards.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.flashlight.StringDecoder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.registry.AdapterRegistry;
import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.natives.NativeAdListener2;
import org.galvalor.stark.core.natives.NativeAdLoader;
import org.galvalor.stark.core.natives.NativeAdRequest;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.facebook.nativebanner.NativeBannerAdapter;

public class FacebookNativeBanner extends BaseCustomNetWork {
    /**
     * Holds the loader from the latest startLoad call; each call replaces it, so destroy reaches
     * only that one.
     */
    private NativeBannerLoader loader;
    private static final String adTag = StringDecoder.decode("");

    @Override
    public void loadAd(Context context, AdRequestParams adRequestParams, AdLoadListener adLoadListener) throws JSONException {
        // The casts throw ClassCastException if the params or listener are not the native request
        // and listener types.
        startLoad(context, (NativeAdRequest)adRequestParams, (NativeAdListener2)adLoadListener);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // Maps a key to the NativeBannerAdapter class in the shared adapter registry each time
        // init runs.
        AdapterRegistry.adapterClasses.put(StringDecoder.decode(""), NativeBannerAdapter.class);
    }

    @Override
    public String getSourceTag() {
        return StringDecoder.decode("");
    }

    @Override
    public String getSourceParseTag() {
        return StringDecoder.decode("");
    }

    @Override
    public void destroy() {
        // Stays null until the first load, so destroy before any load does nothing.
        if(loader != null) {
            loader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        // Class.forName either returns a class or throws, so this returns true only when the class
        // can be loaded; any Throwable, including linkage errors, yields false.
        try {
            Object o = Class
                    .forName(StringDecoder.decode(""));

            return (o != null);
        } catch (Throwable e) {
        }

        return false;
    }


    public void startLoad(Context context, NativeAdRequest adRequest, NativeAdListener2 nativeAdListener2) throws JSONException {
        // The new loader replaces the field before load starts.
        loader = new NativeBannerLoader(context, adRequest, nativeAdListener2);
        loader.load();
    }

    static class NativeBannerLoader extends NativeAdLoader<NativeBannerAd> {
        private NativeAdRequest requestInfo;
        private Context context;
        private NativeBannerAd nativeBannerAd;
        private NativeBannerAdHolder bannerHolder;
        private static final String adTag = StringDecoder.decode("");

        /**
         * Keeps its own copies of the request and context because initAd and the holder need them.
         */
        public NativeBannerLoader(Context context, NativeAdRequest requestInfo, NativeAdListener2 listener) {
            super(context, requestInfo, listener);

            this.requestInfo = requestInfo;
            this.context = context;
        }

        @Override
        public void initAd() {
            super.initAd();
            // Builds the SDK ad from the request's placement id; loadNetworkAd dereferences this
            // field, so initAd must run first.
            nativeBannerAd = new NativeBannerAd(context, requestInfo.getPlacementId());
        }

        @Override
        public void loadNetworkAd() {
            // The listener is set before loadAd so that no load callback can arrive without a
            // handler.
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Codes not listed keep UNSPECIFIED; for example 1001 becomes NO_FILL and 1002
                    // becomes LOAD_TOO_FREQUENTLY.
                    AdErrorCode error = AdErrorCode.UNSPECIFIED;

                    int fbErr = adError.getErrorCode();
                    switch (fbErr) {
                        case 1001:
                          error = AdErrorCode.NO_FILL;
                            break;
                        case 1002:
                          error = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;
                        case 1000:
                          error = AdErrorCode.NETWORK_ERROR;
                            break;
                        case 2001:
                          error = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case 2000:
                          error = AdErrorCode.SERVER_ERROR;
                            break;
                        default:
                    }
                    onLoadFailed(error);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A null ad counts as a failure, not a success.
                    if (ad == null) {
                        onLoadFailed(AdErrorCode.UNSPECIFIED);
                        return;
                    }
                    // Passes the loader's own field rather than the callback argument.
                    onLoadSucceeded(nativeBannerAd);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Clicks and impressions are forwarded only after createNativeAd has built a
                    // holder; events before that are dropped.
                    if (bannerHolder != null) {
                        bannerHolder.notifyClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (bannerHolder != null) {
                        bannerHolder.notifyImpression();
                    }
                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });

            nativeBannerAd.loadAd();

        }

        @Override
        public void release() {

        }

        @Override
        public NativeAd2<NativeBannerAd> createNativeAd(NativeBannerAd nativeBannerAd) {
            // The holder is stored so the listener above can reach it.
            bannerHolder = new NativeBannerAdHolder(context, this, nativeBannerAd);
            return bannerHolder;
        }

        @Override
        public boolean shouldRetry(AdErrorCode adErrorCode) {
            // No error code triggers a retry.
            return false;
        }
    }

    static class NativeBannerAdHolder extends NativeAd2<NativeBannerAd> {
        private NativeBannerAd nativeBannerAd;
        /**
         * Main-looper handler; here it is only used by onDestroy to clear pending work.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private static final String adTag = StringDecoder.decode("");
        private Context context;
        private AdIconView iconView;

        public NativeBannerAdHolder(Context context, NativeAdLoader<NativeBannerAd> loader, NativeBannerAd adData) {
            super(context, loader, adData);
            this.nativeBannerAd = adData;
            this.context = context;
        }

        @Override
        protected void registerViews(NativeStaticViewHolder holder, List<? extends View> clickViews) {
            try {
                // AdChoices is placed only when the view holder supplies a container for it.
                if (holder.getAdChoiceViewGroup() != null && holder.getAdChoiceViewGroup() instanceof ViewGroup) {
                    holder.getAdChoiceViewGroup().removeAllViews();
                    addAdChoicesView(holder, new AdChoicesView(context, nativeBannerAd, true));
                }

                if (holder.getAdIconView() != null) {
                    // A fresh icon view is made only when the holder has an icon slot; otherwise
                    // iconView keeps its last value, which is null on the first call.
                    iconView = new AdIconView(context);
                    holder.getAdIconView().attachIconView(iconView, holder, null);
                }

                // Without a list the holder's own views are clickable; an empty list registers only the main view
                if (clickViews == null) {
                    List<View> views = holder.getViews();
                    nativeBannerAd.registerViewForInteraction(holder.getMainView(),iconView, views);
                } else if (clickViews.isEmpty()) {
                    nativeBannerAd.registerViewForInteraction(holder.getMainView(),iconView);
                } else {
                    nativeBannerAd.registerViewForInteraction(holder.getMainView(), iconView,(List) clickViews);
                }

            } catch (Exception e) {
            }
        }

        /**
         * Returns without change when either the view or the container is missing.
         */
        private void addAdChoicesView(NativeStaticViewHolder holder, View adChoicesView) {
            if (adChoicesView == null || holder.getAdChoiceViewGroup() == null) {
                return;
            }
            ViewGroup adViewContainer = holder.getAdChoiceViewGroup();
            adViewContainer.removeAllViews();
            adViewContainer.addView(adChoicesView);

            if (adViewContainer instanceof FrameLayout) {
                // The params are read after addView, which gives a child with no params the
                // container's defaults; END gravity pins the view to the trailing edge.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adChoicesView.getLayoutParams();
                params.gravity = Gravity.END;
                holder.getAdChoiceViewGroup().requestLayout();
            }
        }

        @Override
        protected void onDestroy() {
            if (nativeBannerAd != null) {
                // The listener is cleared before destroy so no later SDK callback reaches this
                // holder.
                nativeBannerAd.setAdListener(null);
                nativeBannerAd.destroy();
            }
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void fillData(NativeBannerAd adData) {
            // Media is off and the icon is on, matching the icon-only view set up in
            // registerViews.
            NativeAd2.Builder.instance.with(this)
                    .setCallToAction(adData.getAdCallToAction())
                    .setText(adData.getAdBodyText())
                    .setTitle(adData.getAdHeadline())
                    .setMediaEnabled(false)
                    .setIconEnabled(true)
                    .build();

        }
    }

}
