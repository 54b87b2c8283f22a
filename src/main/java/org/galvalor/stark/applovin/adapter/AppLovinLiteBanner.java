/*
 * Loads an AppLovin banner view and presents it through the mediation layer's native ad interface.
 * loadBanner builds an AppLovinBannerLoader on the application context. Its onLoad sets consent,
 * creates a banner-size AppLovinAdView for the placement and asks for the next ad, reporting
 * success with the view itself. wrapAd then wraps that view in an AppLovinNativeBannerAd. That
 * wrapper's onPrepare moves the view into the host's ad-choice FrameLayout, and its
 * onRegisterViews binds click recording through an AdChoiceHelper. The loader is not kept, and the
 * outer destroy has an empty body.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.ixlefen.flashlight.StringDecoder;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AppContextHolder;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.natives.NativeAdRequest;
import org.galvalor.stark.core.natives.NativeAdListener2;
import org.galvalor.stark.core.natives.NativeAdLoader;
import org.galvalor.stark.core.natives.view.AdChoiceHelper;
import org.galvalor.stark.core.natives.view.NativeAdBinder;
import org.galvalor.stark.openapi.AdSdkUtils;

public class AppLovinLiteBanner extends BaseCustomNetWork {
    private static final String adTag = StringDecoder.decode("");

    @Override
    public void loadAd(Context context, AdRequestParams params, AdLoadListener AdLoadListener) throws JSONException {
        // The casts require native-typed params and listener, or a ClassCastException is thrown.
        loadBanner(context, (NativeAdRequest) params, (NativeAdListener2) AdLoadListener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Initializes the AppLovin SDK with the given context each time init runs.
        AppLovinSdk.initializeSdk(context);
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
    }

    @Override
    public boolean isSupport() {
        try {
            // True when Class.forName resolves the decoded class name. Any Throwable yields false.
            if (Class.forName(StringDecoder.decode("")) != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * SDK广告加载入口
     *
     * @param context context
     */
    public void loadBanner(Context context, NativeAdRequest adRequest,
                           NativeAdListener2 AdLoadListener) throws JSONException {

        // The passed context is replaced by the application context before the loader is built.
        context = AppContextHolder.getContext();
        // The loader is not stored in a field.
        new AppLovinBannerLoader(context, adRequest, AdLoadListener).load();
    }

    static class AppLovinBannerLoader extends NativeAdLoader<AppLovinAdView> {
        private AppLovinAdView adView;
        private Context context;
        /**
         * Set by wrapAd to the native wrapper of the loaded view.
         */
        private AppLovinNativeBannerAd nativeBanner;

        public AppLovinBannerLoader(Context context, NativeAdRequest adCreateRequest,
                                 NativeAdListener2 nativeAdListener) {
            super(context, adCreateRequest, nativeAdListener);
            this.context = context;
        }

        @Override
        public void onLoad(){
            // Consent is pushed to AppLovin before each request.
            AppLovinPrivacySettings.setHasUserConsent(AdSdkUtils.hasUserConsent(),
                context);
            // getPlacementId serves as the AppLovin zone for a banner-size view built on the
            // stored application context.
            adView = new AppLovinAdView(AppLovinAdSize.BANNER, getPlacementId(),
                context);
            // The listeners are registered before loadNextAd, so the view's load callbacks have a
            // listener to reach.
            setBannerListeners(adView);
            adView.loadNextAd();
        }

        @Override
        public boolean isErrorHandled(AdErrorCode AdErrorCode) {
            return false;
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public NativeAd2<AppLovinAdView> wrapAd(AppLovinAdView appLovinAdView) {
            // Wraps the loaded view with the application context and this loader. The wrapper is
            // also kept in nativeBanner.
            nativeBanner = new AppLovinNativeBannerAd(
                AppContextHolder.getContext(), AppLovinBannerLoader.this, appLovinAdView);
            return nativeBanner;
        }

        /**
         * Load success reports the view itself as the loaded ad, and load failure maps NO_FILL to
         * NO_FILL and any other code to UNSPECIFIED. The display and click listeners are empty, so
         * clicks are recorded only through the wrapper's onAdViewClicked.
         */
        void setBannerListeners(final AppLovinAdView adView) {
            adView.setAdLoadListener(new AppLovinAdLoadListener() {

                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    notifyLoaded(adView);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    notifyLoadFailed(errorCode == AppLovinErrorCodes.NO_FILL
                        ? AdErrorCode.NO_FILL : AdErrorCode.UNSPECIFIED);
                }
            });
            adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                }
            });
            adView.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                }
            });
        }
    }


    /**
     * Native ad wrapper around a loaded banner view. It renders the ad by placing that view into
     * the host layout's ad-choice container.
     */
    static class AppLovinNativeBannerAd extends NativeAd2<AppLovinAdView> implements
        NativeAdBinder {
        private AppLovinAdView adView;
        private AdChoiceHelper adChoiceHelper;
        private ViewGroup adChoiceContainer;

        public AppLovinNativeBannerAd(Context context, NativeAdLoader<AppLovinAdView> netWorkLoader,
                                      AppLovinAdView adView) {
            super(context, netWorkLoader, adView);
            this.adView = adView;
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeViewHolder,
                                           List<? extends View> clickViews) {
            try {
                // Acts only when the holder supplies an ad-choice container that is a FrameLayout.
                // Other layouts leave the banner unplaced, and exceptions while moving views are
                // caught and dropped.
                if (null != nativeViewHolder.getAdChoiceViewGroup()
                    && nativeViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {

                    adChoiceContainer = nativeViewHolder.getAdChoiceViewGroup();
                    // Clearing first makes the child-count check below pass, so the banner
                    // replaces whatever the container held.
                    adChoiceContainer.removeAllViews();

                    if (adChoiceContainer.getChildCount() == 0 && null != adView) {
                        // A view can have only one parent, so the banner is detached first.
                        // removeAllViews clears every child of that parent, not just the banner.
                        ViewGroup parent = (ViewGroup) adView.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                        adChoiceContainer.addView(adView);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Binds click tracking of the main view to the ad choice container.
         */
        @Override
        public void onRegisterViews(@NonNull NativeStaticViewHolder nativeViewHolder,
                                         List<? extends View> clickViews) {
            // Without a main view there is nothing to bind clicks to, so registration is skipped.
            if (nativeViewHolder.getMainView() == null) {
                return;
            }

            // The helper is created once, for the first main view seen, and later calls reuse it.
            if (adChoiceHelper == null) {
                adChoiceHelper = new AdChoiceHelper(nativeViewHolder.getMainView());
            }

            if (nativeViewHolder.getAdChoiceViewGroup() != null) {
                // This object is passed as the NativeAdBinder, and its onAdViewClicked records the
                // click.
                adChoiceHelper.bind(nativeViewHolder.getAdChoiceViewGroup(), this);
            }

        }

        @Override
        protected void onDestroy() {

        }

        @Override
        public boolean isVideoAd() {
            return false;
        }

        @Override
        public void fillAd(AppLovinAdView appLovinAdView){
            // Marks the ad as a non-video banner through the shared builder. The view argument is
            // not read.
            NativeAd2.Builder.INSTANCE.of(this).setBanner(true).setVideo(false).build();
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            // A ViewGroup argument has its children removed. Otherwise, including null, the
            // ad-choice container stored by onPrepare is cleared if one was set.
            if (null != view && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else if (null != adChoiceContainer) {
                adChoiceContainer.removeAllViews();
            }
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onAdViewClicked(View clickView) {
            recordClick();
        }


        @Override
        public int getAdHeight() {
            return 0;
        }

        @Override
        public int getAdWidth() {
            return 0;
        }

    }
}
