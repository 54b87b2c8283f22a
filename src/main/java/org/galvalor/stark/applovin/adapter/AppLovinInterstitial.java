/*
 * Serves AppLovin full-screen interstitials through the mediation layer's interstitial adapter
 * contract. loadAd casts the generic request and listener and passes them to loadInterstitial,
 * which stores a new AppLovinInterstitialLoader and calls its inherited load. The loader's onLoad
 * sets the consent flag, creates the interstitial dialog and requests the next ad for the
 * placement zone. The received ad is kept until show renders it on the main thread. Display and
 * click listeners report back through the same loader.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.ixlefen.flashlight.StringDecoder;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.interstitial.InterstitialAdapterBase;
import org.galvalor.stark.core.interstitial.InterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequest;
import org.galvalor.stark.openapi.AdSdkUtils;

public class AppLovinInterstitial extends BaseCustomNetWork {
    private static final String adTag = StringDecoder.decode("");

    @Override
    public void loadAd(Context context, AdRequestParams params, final AdLoadListener AdLoadListener) {
        // The casts require interstitial-typed params and listener, or a ClassCastException is
        // thrown.
        loadInterstitial(context, (InterstitialRequest) params, (InterstitialListener) AdLoadListener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Initializes the AppLovin SDK with the given context whenever init runs.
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
        // Calls the newest loader's destroy, which the loader overrides with an empty body.
        if (null != loader) {
            loader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // True when the decoded class name resolves through Class.forName. Any Throwable from
            // the lookup means false.
            if (Class.forName(StringDecoder.decode("")) != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Holds the newest loader, which each loadInterstitial call replaces. It is null before the
     * first call.
     */
    private AppLovinInterstitialLoader loader;

    /**
     * 全屏插屏广告入口
     *
     * @param context context
     * @param adRequest adRequest
     * @param AdLoadListener AdLoadListener
     */
    public void loadInterstitial(Context context, InterstitialRequest adRequest,
                                        InterstitialListener AdLoadListener) {

        // The caller's context is used as given and is also kept by the loader for SDK calls.
        loader = new AppLovinInterstitialLoader(context, adRequest, AdLoadListener);
        loader.load();
    }

    static class AppLovinInterstitialLoader extends InterstitialAdapterBase<AppLovinInterstitialLoader> {
        private AppLovinInterstitialAdDialog interstitialDialog;
        private AppLovinAd appLovinAd;
        private Context context;

        private Handler handler;

        public AppLovinInterstitialLoader(Context context, InterstitialRequest adRequest,
                                        InterstitialListener AdLoadListener) {
            super(context, adRequest, AdLoadListener);
            this.context = context;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public boolean isAdLoaded() {
            // Checks only that onLoad created the dialog. Whether an ad has actually arrived is
            // checked inside show.
            return null != interstitialDialog;
        }

        @Override
        public void show() {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both the dialog and the received ad must exist, or the posted show does
                        // nothing. The listeners are attached just before rendering.
                        if (null!=interstitialDialog && null!=appLovinAd) {
                            interstitialDialog.setAdClickListener(clickListener);
                            interstitialDialog.setAdDisplayListener(displayListener);
                            interstitialDialog.showAndRender(appLovinAd);
                        }
                    }

                })
                ;
            } catch (Exception e) {
            }
        }

        /**
         * Turns AppLovin display and hide events into the adapter's displayed and dismissed
         * notifications.
         */
        AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                notifyAdDisplayed();
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                notifyAdDismissed();
            }
        };

        AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                notifyAdClicked();
            }
        };

        @Override
        public boolean isErrorHandled(AdErrorCode AdErrorCode) {
            return false;
        }

        /**
         * This empty override replaces the inherited destroy, and onDestroy is not called from it.
         */
        @Override
        public void destroy() {
        }

        /**
         * Starts the ad request.
         */
        @Override
        public void onLoad() {

            // Consent is pushed to AppLovin before every request, so each request reflects the
            // current AdSdkUtils value.
            AppLovinPrivacySettings.setHasUserConsent(AdSdkUtils.hasUserConsent(), context);
            interstitialDialog = AppLovinInterstitialAd
                .create(AppLovinSdk.getInstance(context), context);
            // Make a request for an interstitial ad, optionally specifying a zone identifier
            AppLovinSdk.getInstance(context).getAdService().loadNextAdForZoneId(placementId,
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        appLovinAd = ad;
                        notifyLoaded(AppLovinInterstitialLoader.this);
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        // Only AppLovin's NO_FILL keeps its meaning. Every other error code
                        // becomes UNSPECIFIED.
                        notifyLoadFailed(errorCode == AppLovinErrorCodes.NO_FILL
                            ? AdErrorCode.NO_FILL : AdErrorCode.UNSPECIFIED);
                    }
                });
        }

        @Override
        public void onDestroy() {
            // Dismisses any open dialog and drops it, which also makes isAdLoaded return false.
            if (null != interstitialDialog) {
                interstitialDialog.dismiss();
                interstitialDialog = null;
            }
        }

        @Override
        public InterstitialAdapterBase<AppLovinInterstitialLoader> wrapAd(AppLovinInterstitialLoader appLovinInterstitialLoader) {
            // Returns the loader itself whatever is passed, matching notifyLoaded(this) in
            // adReceived.
            return this;
        }

    }
}
