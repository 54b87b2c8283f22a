/*
 * Adapts AdMob's InterstitialAd to the SDK's interstitial loader. init reads an app id from
 * manifest metadata and initialises MobileAds when the id is present. loadAd casts the generic
 * types and starts a fresh InterstitialLoader, kept in a field. That loader creates, wires up and
 * loads the ad on the main thread. The AdMob callbacks become notifyClosed, notifyFailure,
 * notifyClicked, notifyShown and notifySuccess. show also runs on the main thread, and only when
 * the ad reports it is loaded.
 */
package org.galvalor.stark.admob.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.galvalor.stark.common.CommonUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseInterstitialLoader;
import org.galvalor.stark.core.interstitial.InterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequest;
import org.galvalor.stark.openapi.AdSdkUtils;

/**
 * AdmobInterstitial
 */

public class AdmobInterstitial extends BaseCustomNetWork {
    private static final String tag = StringDecoder.decode("");
    /**
     * Manifest metadata key that holds the AdMob app id.
     */
    private static final String appIdKey = StringDecoder.decode("");
    /**
     * Holds the loader from the latest loadInterstitial call; destroy acts on this one only.
     */
    private InterstitialLoader loader;

    @Override
    public void loadAd(Context context, AdRequestParams params, AdLoadListener listener) {
        loadInterstitial(context, (InterstitialRequest) params, (InterstitialListener) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        try {
            // A null or empty id skips initialisation. Exceptions from the lookup or from
            // initialize are swallowed, so init never fails.
            String admobId = CommonUtils.getMetaData(context, appIdKey);
            if (!TextUtils.isEmpty(admobId)) {
                MobileAds.initialize(context, admobId);
            }
        } catch (Exception e) {

        }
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
        if (loader != null) {
            loader.destroyAd();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Returns true when the class loads. Any Throwable makes it report unsupported.
            Class instance = Class.forName(
                    StringDecoder.decode("")
            );
            return !(instance == null);
        } catch (Throwable throwable) {
        }
        return false;
    }


    public void loadInterstitial(Context context, InterstitialRequest request, final
    InterstitialListener
                                         listener) {
        // Each call replaces the stored loader, so destroy reaches only the newest one.
        loader = new InterstitialLoader(context, request, listener);
        loader.load();
    }

    static class InterstitialLoader extends BaseInterstitialLoader<InterstitialAd> {
        private InterstitialAd interstitialAd;
        /**
         * Bound to the main looper. Creation, loading and showing of the interstitial are all
         * posted through it.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        public InterstitialLoader(Context context, InterstitialRequest request, InterstitialListener
                listener) {
            super(context, request, listener);
        }


        @Override
        public boolean isAdLoaded() {
            // Returns false until the posted doLoad runnable has created the ad and AdMob reports
            // it loaded.
            return interstitialAd != null && interstitialAd.isLoaded();
        }

        @Override
        public void show() {
            try {
                // The loaded check runs again on the main thread. If the ad is not ready by then,
                // nothing is shown and no callback fires.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

        @Override
        public void destroyAd() {

        }

        @Override
        public void onRelease() {

        }

        @Override
        public void doLoad() {
            try {
                // The AdMob interstitial has to be created and loaded on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mContext and mPlacementId are fields inherited from
                        // BaseInterstitialLoader.
                        interstitialAd = new InterstitialAd(mContext);
                        interstitialAd.setAdUnitId(mPlacementId);
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                notifyClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorcode) {
                                AdErrorCode code;
                                // The four known AdMob error codes map one-to-one; any other code
                                // falls to UNSPECIFIED.
                                switch (errorcode) {
                                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                        code = AdErrorCode.INTERNAL_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                        code = AdErrorCode.INVALID_REQUEST;
                                        break;
                                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                        code = AdErrorCode.NETWORK_ERROR;
                                        break;
                                    case AdRequest.ERROR_CODE_NO_FILL:
                                        code = AdErrorCode.NO_FILL;
                                        break;

                                    default:
                                        code = AdErrorCode.UNSPECIFIED;
                                }
                                notifyFailure(code);
                            }

                            @Override
                            public void onAdLeftApplication() {
                                // Leaving the app is reported as a click, and opening the ad is
                                // reported as shown.
                                notifyClicked();
                            }

                            @Override
                            public void onAdOpened() {
                                notifyShown();
                            }

                            @Override
                            public void onAdLoaded() {
                                // The InterstitialAd is passed to notifySuccess. wrapAd returns
                                // this loader, which then acts as the ad object.
                                notifySuccess(interstitialAd);
                            }
                        });

                        AdRequest.Builder builder = new AdRequest.Builder();
                        // Without user consent, a bundle holding one decoded key/value pair is
                        // added as AdMobAdapter network extras, as the banner adapter does.
                        if (!AdSdkUtils.hasUserConsent()) {
                            Bundle bundle = new Bundle();
                            bundle.putString(
                                    StringDecoder.decode(""),
                                    StringDecoder.decode("")
                            );
                            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                        }
                        interstitialAd.loadAd(builder.build());

                    }
                });

            } catch (Exception e) {

            }
        }

        @Override
        public boolean handleError(AdErrorCode adErrorCode) {
            // Returns false for every error code.
            return false;
        }

        @Override
        public BaseInterstitialLoader<InterstitialAd> wrapAd(InterstitialAd adapter) {
            return this;
        }
    }
}
