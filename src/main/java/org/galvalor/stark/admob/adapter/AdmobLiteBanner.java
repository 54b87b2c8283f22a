/*
 * Adapts an AdMob banner to the SDK's native-ad pipeline. loadAd casts the generic request and
 * listener and hands them to a new BannerLoader, which builds a fixed-size AdView, attaches a
 * listener and starts the request. The first successful load reports the AdView once through
 * notifySuccess, and later refreshes only relayout its parent. createNativeAd wraps the AdView in
 * a BannerNativeAd, and the loader keeps that wrapper so leave-application callbacks can be
 * counted as clicks. The wrapper moves the banner into the holder's ad-choice FrameLayout when
 * prepared, empties containers on clear, and destroys the AdView on destroy.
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
import org.galvalor.stark.core.natives.helper.AdChoiceHelper;
import org.galvalor.stark.core.natives.helper.NativeAdBinder;
import org.galvalor.stark.openapi.AdSdkUtils;

public class AdmobLiteBanner extends BaseCustomNetWork {

    private static final String TAG = StringDecoder.decode("");

    @Override
    public void loadAd(Context context, AdRequestParams adRequestParams, AdLoadListener listener) throws JSONException {
        // Callers must pass a NativeAdRequest and a NativeAdListener2; any other types fail here
        // with a ClassCastException before loading starts.
        requestAd(context, (NativeAdRequest) adRequestParams, (NativeAdListener2) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Nothing is held at the network level; each AdView is released by its own
     * BannerNativeAd.onDestroy.
     */
    @Override
    public void destroy() {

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
    public boolean isSupport() {
        // Support requires both class lookups to succeed; any Throwable from Class.forName, such
        // as ClassNotFoundException or a linkage error, leaves the result false.
        boolean support = false;
        try {
            Class banner = Class.forName(StringDecoder.decode(""));
            Class adView = Class.forName(StringDecoder.decode(""));
            if (banner != null && adView != null) {
                support = true;
            }
        } catch (Throwable e) {
        }

        return support;
    }


    public void requestAd(final Context context, final NativeAdRequest adConfig, final NativeAdListener2 listener) throws JSONException {
        // The passed context is not used: the loader and its AdView take the application context
        // from AppContextHolder, and each request gets a new loader.
        BannerLoader bannerLoader = new BannerLoader(AppContextHolder.getContext(), adConfig, listener);
        bannerLoader.load();
    }


    static class BannerLoader extends NativeAdLoader<AdView> {


        /**
         * The single AdView created in onLoad, which is also the object handed to notifySuccess.
         */
        private AdView adView;
        /**
         * Set by createNativeAd and null until then, so click forwarding has to check it.
         */
        private BannerNativeAd bannerAd;
        /**
         * Keeps success to one report per loader, because the same AdView calls onAdLoaded again
         * on each refresh.
         */
        private boolean adLoaded;

        public BannerLoader(Context context, NativeAdRequest adConfig, NativeAdListener2 listener) {
            super(context, adConfig, listener);
        }

        @Override
        public void onLoad() {
            adView = new AdView(AppContextHolder.getContext());
            // Uses the standard fixed BANNER size, and the ad unit id comes from the request's
            // placement id.
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getPlacementId());
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            // Outside test mode one string extra is attached for the AdMob adapter; in test mode
            // the request goes out without it.
            if (!AdSdkUtils.isTestMode()) {
                Bundle extras = new Bundle();
                extras.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Later refreshes of the same banner only relayout its container
                    if (adLoaded) {
                        if (adView != null) {
                            ViewGroup parent = (ViewGroup) adView.getParent();
                            if (parent != null) {
                                parent.requestLayout();
                            }
                        }
                        return;
                    }
                    // Set before notifySuccess so that every later onAdLoaded takes the relayout
                    // branch above.
                    adLoaded = true;
                    notifySuccess(adView);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    AdErrorCode adErrorCode;
                    // Maps AdMob's numeric codes to the SDK's codes; for example
                    // ERROR_CODE_NO_FILL becomes NO_FILL, and any code outside the four listed
                    // becomes UNSPECIFIED.
                    switch (i) {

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
                    // Leaving the app through the banner is the only event counted as a click
                    // here, and it is dropped if no wrapper has been created yet.
                    if (bannerAd != null) {
                        bannerAd.recordClick();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            // The request is sent only after the listener is attached, so its first callbacks
            // reach the handlers above.
            adView.loadAd(adBuilder.build());
        }

        @Override
        public NativeAd2<AdView> createNativeAd(AdView adView) {
            // Keeps the wrapper for click forwarding; a second call replaces the earlier one.
            bannerAd = new BannerNativeAd(AppContextHolder.getContext(), this, adView);
            return bannerAd;
        }

        @Override
        public boolean interceptError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public void onRelease() {

        }
    }

    /**
     * Wraps one AdView as a NativeAd2 whose only content is the banner view itself.
     */
    static class BannerNativeAd extends NativeAd2<AdView> implements NativeAdBinder {

        private AdView adView;
        private ViewGroup adChoiceContainer;
        private AdChoiceHelper adChoiceRenderer;

        public BannerNativeAd(Context context, NativeAdLoader<AdView> loader, AdView nativeAd) {
            super(context, loader, nativeAd);
            this.adView = nativeAd;
        }

        @Override
        protected void onDestroy() {
            // Releases the AdView that the loader created and this wrapper holds.
            if (adView != null) {
                adView.destroy();
            }
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder holder, List<? extends View> views) {
            // Any exception while moving the view is swallowed, leaving the container as far as it
            // got.
            try {
                // The banner view is shown inside the ad choice container
                if (holder.getAdChoiceViewGroup() != null && holder.getAdChoiceViewGroup() instanceof FrameLayout) {
                    // Only a FrameLayout container receives the banner; an absent or other kind of
                    // container leaves the banner unplaced.
                    adChoiceContainer = holder.getAdChoiceViewGroup();
                    adChoiceContainer.removeAllViews();
                    if (adChoiceContainer.getChildCount() == 0 && adView != null) {
                        // Clears the banner's previous parent entirely so it can be added here,
                        // since addView throws while the child still has a parent.
                        ViewGroup parent = (ViewGroup) adView.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                        adChoiceContainer.addView(adView);
                    }
                }
            } catch (Exception ignore) {

            }
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            // A ViewGroup argument is emptied and the method returns early, so the stored
            // container is cleared only when view is null or not a ViewGroup.
            if (view != null && view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                vg.removeAllViews();
                return;
            }
            if (adChoiceContainer != null) {
                adChoiceContainer.removeAllViews();
            }

        }

        @Override
        public void prepareTracking(@NonNull NativeStaticViewHolder holder, List<? extends View> views) {
            if (holder.getMainView() == null) {
                return;
            }
            // The helper is built once per ad from the first main view seen and is reused on later
            // calls.
            if (adChoiceRenderer == null) {
                adChoiceRenderer = new AdChoiceHelper(holder.getMainView());
            }
            // attach runs on every call with the current holder's container.
            if (holder.getAdChoiceViewGroup() != null) {
                adChoiceRenderer.attach(holder.getAdChoiceViewGroup(), this);
            }
        }

        @Override
        public void fillContent(AdView adView) {
            // Only the banner and native flags are set; no title, text or image is supplied.
            NativeAd2.ContentBuilder.Companion.of(this).setBanner(true).setNative(false).build();
        }

        @Override
        public void onImpression(View view) {
            // Impressions are recorded as soon as onImpression is called, with no extra check in
            // onImpressionCheck.
            recordImpression();
        }

        @Override
        public void onImpressionCheck() {

        }

        @Override
        public boolean isImpressionRecorded() {
            // Always reports not recorded, and the two methods below report zero thresholds for
            // percent and time.
            return false;
        }

        @Override
        public int getImpressionMinPercent() {
            return 0;
        }

        @Override
        public int getImpressionMinTime() {
            return 0;
        }
    }
}
