/*
 * Adapts an AdMob AdView banner to the SDK's native-ad pipeline. loadAd casts the generic request
 * and listener to their native types and starts a NativeBannerLoader. doLoad builds a
 * medium-rectangle AdView, attaches a listener and loads the ad. On the first successful load it
 * hands the view to notifySuccess, and wrapAd wraps it in a NativeBannerHolder. The holder puts
 * the AdView into the caller's FrameLayout ad-choice container and turns on automatic impressions.
 * The loader's listener forwards left-application events to the latest holder as clicks.
 */
package org.galvalor.stark.admob.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.flashlight.StringDecoder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.AppContextHolder;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.natives.NativeAdListener2;
import org.galvalor.stark.core.natives.NativeAdLoader;
import org.galvalor.stark.core.natives.NativeAdRequest;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.tracking.AdChoiceHelper;
import org.galvalor.stark.core.natives.tracking.NativeAdBinder;
import org.galvalor.stark.openapi.AdSdkUtils;

/**
 * AdmobBanner
 */

public class AdmobBanner extends BaseCustomNetWork {

    private static final String tag = StringDecoder.decode("");

    @Override
    public void loadAd(Context context, AdRequestParams params, AdLoadListener listener) throws
            JSONException {
        // The params and listener must really be NativeAdRequest and NativeAdListener2, or this
        // cast throws ClassCastException.
        loadNativeAd(context, (NativeAdRequest) params, (NativeAdListener2) listener);
    }


    @Override
    public void init(Context context) {
        super.init(context);
    }


    @Override
    public String getSourceTag() {
        return StringDecoder.decode("");
    }

    @Override
    public String getSourceParseTag() {
        return StringDecoder.decode("");
    }

    /**
     * Returns true only when both classes load. Any Throwable, such as ClassNotFoundException or a
     * linkage error, makes the network report itself as unsupported instead of crashing.
     */
    @Override
    public boolean isSupport() {
        try {
            Class requiredClass = Class.forName(
                    StringDecoder.decode(""));
            Class otherRequiredClass = Class.forName(
                    StringDecoder.decode(""));
            return !(requiredClass == null || otherRequiredClass == null);
        } catch (Throwable throwable) {
        }
        return false;
    }

    public void loadNativeAd(Context context, final NativeAdRequest request,
                             final NativeAdListener2 listener) throws JSONException {
        // The context argument is ignored; the loader gets the application context from
        // AppContextHolder.
        new NativeBannerLoader(AppContextHolder.getContext(), request, listener).load();
    }

    /**
     * Nothing to free at this level; each banner's AdView is destroyed in
     * NativeBannerHolder.onDestroy.
     */
    @Override
    public void destroy() {
    }

    /**
     * Shares three fields with its listener. adView is created in doLoad, viewHolder is set in
     * wrapAd, and adLoaded marks the first successful load.
     */
    static class NativeBannerLoader extends NativeAdLoader<AdView> {
        private NativeBannerHolder viewHolder;
        private AdView adView;
        /**
         * Stays true after the first load, so later loads into the same view (such as refreshes)
         * never call notifySuccess again.
         */
        private boolean adLoaded;

        public NativeBannerLoader(Context context, NativeAdRequest request, NativeAdListener2
                listener) {
            super(context, request, listener);
        }

        @Override
        public void doLoad() {
            adView = new AdView(AppContextHolder.getContext());
            // MEDIUM_RECTANGLE is the 300x250 dp AdMob size.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(getPlacementId());

            AdRequest.Builder builder = new AdRequest.Builder();
            // Without user consent, a bundle holding one decoded key/value pair is attached as
            // AdMobAdapter network extras.
            if (!AdSdkUtils.hasUserConsent()) {
                Bundle bundle = new Bundle();
                bundle.putString(
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                );
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A banner refresh loads again into the same view; only the first load is reported.
                    if (adLoaded) {
                        // Asking the parent to lay out again lets the container resize around the
                        // refreshed creative.
                        if (adView != null && adView.getParent() != null) {
                            ViewGroup vg = (ViewGroup) adView.getParent();
                            if (vg != null) {
                                vg.requestLayout();
                            }
                        }
                    } else {
                        adLoaded = true;
                        notifySuccess(adView);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AdErrorCode adErrorCode;
                    // The four known AdMob error codes map one-to-one; any other code becomes
                    // UNSPECIFIED. This runs on every failed load, including failures after a
                    // first success.
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            adErrorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            adErrorCode = AdErrorCode.INVALID_REQUEST;
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            adErrorCode = AdErrorCode.NETWORK_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            adErrorCode = AdErrorCode.NO_FILL;
                            break;
                        default:
                            adErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }
                    notifyFailure(adErrorCode);

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Before wrapAd has run there is no holder, so the click is not forwarded.
                    if (viewHolder != null) {
                        viewHolder.notifyClicked();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            adView.loadAd(builder.build());
        }

        @Override
        public NativeAd2<AdView> wrapAd(AdView adView) {
            // Each call replaces viewHolder, so click forwarding always goes to the most recently
            // created holder.
            viewHolder = new NativeBannerHolder(AppContextHolder.getContext(), this, adView);
            return viewHolder;
        }

        @Override
        public boolean handleError(AdErrorCode adErrorCode) {
            // Returns false for every error code.
            return false;
        }

        @Override
        public void release() {

        }
    }

    /**
     * Wraps one AdView as a native ad. adChoiceContainer records where prepare placed the view, so
     * clear can empty it later.
     */
    static class NativeBannerHolder extends NativeAd2<AdView> implements NativeAdBinder {
        private AdView adView;
        private ViewGroup adChoiceContainer;
        private AdChoiceHelper adChoiceRenderer;

        public NativeBannerHolder(Context context, NativeAdLoader<AdView> loader, AdView adView) {
            super(context, loader, adView);
            this.adView = adView;
        }

        @Override
        protected void onDestroy() {
            if (adView != null) {
                adView.destroy();
            }
        }

        /**
         * A banner has no separate media, so the media width, media height and video flag are all
         * fixed values.
         */
        @Override
        public int getMediaWidth() {
            return 0;
        }

        @Override
        public int getMediaHeight() {
            return 0;
        }

        @Override
        public boolean hasVideo() {
            return false;
        }

        @Override
        public void onRecycle() {

        }

        @Override
        protected void prepare(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View>
                clickViews) {

            try {
                // Only a FrameLayout ad-choice group is used; any other group, or none, leaves the
                // banner unplaced. Any exception while placing it is swallowed.
                if (null != nativeStaticViewHolder && null != nativeStaticViewHolder
                        .getAdChoiceViewGroup() && nativeStaticViewHolder.getAdChoiceViewGroup()
                        instanceof FrameLayout) {
                    adChoiceContainer = nativeStaticViewHolder.getAdChoiceViewGroup();
                    adChoiceContainer.removeAllViews();
                    if (adChoiceContainer.getChildCount() == 0 && this.adView != null) {
                        // Detach the banner from any previous parent before showing it here.
                        ViewGroup oldParent = (ViewGroup) this.adView.getParent();
                        if (oldParent != null) {
                            // addView throws IllegalStateException if the view still has a parent.
                            // This call clears every child of the old parent, not only the banner.
                            oldParent.removeAllViews();
                        }
                        adChoiceContainer.addView(this.adView);
                    }
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void prepareTracking(@NonNull NativeStaticViewHolder nativeStaticViewHolder, List<? extends View>
                clickViews) {

            // Tracking needs the main view. Without it the method returns and no ad-choice helper
            // is created.
            if (null == nativeStaticViewHolder.getMainView()) {
                return;
            }

            // The helper is created once for the first main view and reused on later calls.
            if (adChoiceRenderer == null) {
                adChoiceRenderer = new AdChoiceHelper(nativeStaticViewHolder.getMainView());
            }
            if (null != nativeStaticViewHolder.getAdChoiceViewGroup()) {
                adChoiceRenderer.attach(nativeStaticViewHolder.getAdChoiceViewGroup(), this);
            }


        }

        @Override
        public void clear(View clickView) {
            super.clear(clickView);
            // A ViewGroup click view is emptied. Otherwise the container recorded by prepare is
            // emptied, if prepare placed one.
            if (clickView != null && clickView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) clickView;
                vg.removeAllViews();
            } else if (adChoiceContainer != null) {
                adChoiceContainer.removeAllViews();
            }

        }

        @Override
        public void setupAd(AdView view) {
            // Automatic impressions are on; automatic clicks are off, because clicks come from
            // onAdLeftApplication.
            NativeAd2.TrackConfig.DEFAULT.with(this).setAutoImpression(true).setAutoClick(false).apply();
        }

        @Override
        public void onImpression(View view) {
            notifyImpression();
        }
    }

}
