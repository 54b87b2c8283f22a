/*
 * Adapts the Facebook ads SDK interstitial to the stark mediation framework. loadAd casts the
 * generic request and listener to their interstitial types and passes them to startLoad, which
 * builds an InterstitialLoader and calls load on it. The loader's onLoad creates the SDK
 * InterstitialAd and wires its callbacks to the framework's success, failure, display, dismiss and
 * click notifications before starting the SDK load. show, isAdLoaded, isExpired and destroy then
 * all act on that same ad object, which is held in the loader's field.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlefen.flashlight.StringDecoder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseInterstitialLoader;
import org.galvalor.stark.core.interstitial.InterstitialLoadListener;
import org.galvalor.stark.core.interstitial.InterstitialRequest;

public class FacebookInterstitial extends BaseCustomNetWork{
    private static final String networkName = StringDecoder.decode("");

    /**
     * Latest loader built by startLoad; it stays null until the first load, so destroy() does
     * nothing before then.
     */
    private InterstitialLoader loader;

    @Override
    public void loadAd(Context context, AdRequestParams adRequestParams, AdLoadListener listener) {
        // The casts throw ClassCastException if the caller passes a request or listener type meant
        // for another ad format.
        startLoad(context, (InterstitialRequest)adRequestParams, (InterstitialLoadListener)listener);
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

    @Override
    public void destroy() {
        if (loader != null){
            loader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Support is decided by loading a class whose name is decoded at run time; any
            // Throwable, including ClassNotFoundException or a linkage error, is swallowed and
            // gives false.
            Class cls = Class.forName(StringDecoder.decode(""));
            if (cls != null) {
                return true;
            }
        } catch (Throwable tr) {

        }
        return false;
    }

    public void startLoad(Context context, InterstitialRequest adConfig, InterstitialLoadListener listener){
        // Each call builds a fresh loader and overwrites the field, so destroy() reaches only the
        // most recent loader.
        loader = new InterstitialLoader(context, adConfig, listener);
        loader.load();
    }

    static class InterstitialLoader extends BaseInterstitialLoader<InterstitialAd> {
        private InterstitialAd interstitialAd;
        /**
         * Bound to the main looper, so show() may be called from any thread while the SDK's show
         * still runs on the UI thread.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        public InterstitialLoader(Context context, InterstitialRequest adConfig,
                                  InterstitialLoadListener interstitialAdListener) {
            super(context, adConfig, interstitialAdListener);
        }

        @Override
        public BaseInterstitialLoader<InterstitialAd> wrapAd(InterstitialAd interstitialAd) {
            // Returns the loader itself and ignores the argument; the SDK object lives in the
            // interstitialAd field instead.
            return this;
        }

        @Override
        public void onLoad() {
            // A new SDK ad object is made on every onLoad, replacing any earlier one in the field,
            // so later calls act on the newest ad.
            interstitialAd = new InterstitialAd(context, placementId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    notifyDisplayed();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    notifyDismissed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // SDK error codes map one to one, for example 1001 becomes NO_FILL and 3001
                    // becomes MEDIATION_ERROR; any code not listed stays UNSPECIFIED.
                    AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
                    final int code = adError.getErrorCode();
                    switch (code){
                        case 1000:
                            errorCode = AdErrorCode.NETWORK_ERROR;
                            break;
                        case 1001:
                            errorCode = AdErrorCode.NO_FILL;
                            break;
                        case 1002:
                            errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            break;
                        case 2000:
                            errorCode = AdErrorCode.SERVER_ERROR;
                            break;
                        case 2001:
                            errorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case 3001:
                            errorCode = AdErrorCode.MEDIATION_ERROR;
                            break;
                    }

                    onLoadFail(errorCode);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Reports the field rather than the callback argument as the loaded ad.
                    onLoadSuccess(interstitialAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    notifyClicked();
                }

                // Impressions are not forwarded from this adapter.
                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            interstitialAd.loadAd();
        }

        @Override
        public void recycle() {

        }

        @Override
        public void show() {
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loaded check runs when the posted task executes, not when show() is
                        // called; if the ad is missing or not loaded by then, nothing is shown and
                        // no callback fires.
                        if (interstitialAd != null && interstitialAd.isAdLoaded()){
                            interstitialAd.show();
                        }
                    }
                });
            } catch (Exception e){

            }
        }

        @Override
        public void destroy() {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        }

        @Override
        public boolean handleError(AdErrorCode adError) {
            // Always returns false, whatever the error code.
            return false;
        }

        @Override
        public boolean isAdLoaded() {
            return interstitialAd != null && interstitialAd.isAdLoaded();
        }

        @Override
        public boolean isExpired() {
            // Once an SDK ad exists, its own invalidation flag decides expiry; before the first
            // onLoad the base class rule applies.
            if (interstitialAd != null) {
                return interstitialAd.isAdInvalidated();
            }
            return super.isExpired();
        }

    }
}
