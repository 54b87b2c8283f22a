/*
 * Wraps a Google Mobile Ads AdView of medium-rectangle size as a native ad for the library's
 * adapter layer. loadAd pulls the request parameters, weight and expiry out of the extras map,
 * builds one AdmobBannerAd and starts its load. The ad runs the SDK load alongside a Handler
 * timeout. Failure and timeout each report to the LoadListener and then clear it, so only the
 * first of them is passed on, and load results are also logged to AdStatistics. Binding moves the
 * AdView into the holder's media container and registers that container for impression tracking.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.nativeads.BaseNativeAd;
import org.galvalor.stark.nativeads.BaseNativeAdapter;
import org.galvalor.stark.nativeads.ErrorCode;
import org.galvalor.stark.nativeads.NativeAdPlatform;
import org.galvalor.stark.nativeads.NativeViewHolder;
import org.galvalor.stark.nativeads.RequestParams;
import org.galvalor.stark.nativeads.ViewTracker;
import org.galvalor.stark.nativeads.tracking.ImpressionTracker;
import org.galvalor.stark.statistics.AdStatistics;

public class AdmobBanner extends BaseNativeAdapter {

    /**
     * Only the ad from the latest loadAd call is kept here.
     */
    private AdmobBannerAd ad;

    @Override
    protected final BaseNativeAdapter loadAd(Context context, LoadListener loadListener, Map extras) {
        // The key is looked up exactly as spelled; without it the load fails at once with
        // UNSPECIFIED.
        if (extras.containsKey("request_paramters")) {
            RequestParams requestParams = (RequestParams) extras.get("request_paramters");
            // The casts unbox, so the weight and expire-time entries must be present as Float and
            // Long, or a NullPointerException or ClassCastException follows.
            float weight = (float) extras.get("network_weight");
            long expireTime = (long) extras.get("key_native_expire_time");
            ad = new AdmobBannerAd(context, requestParams, weight, expireTime, loadListener);
            ad.load();
        } else {
            loadListener.onFail(ErrorCode.UNSPECIFIED);
        }
        // Returns this adapter on both paths; results arrive only through loadListener.
        return this;
    }

    @Override
    protected final boolean isSdkAvailable() {
        try {
            // Class.forName throws when the Google Mobile Ads classes aren't on the classpath, and
            // the catch turns that into false.
            Class adView = Class.forName("com.google.android.gms.ads.AdView");
            Class adRequest = Class.forName("com.google.android.gms.ads.AdRequest");
            if (adView == null || adRequest == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One banner request and its result: it owns the AdView, the timeout handler and the listener,
     * and it is the BaseNativeAd handed to the listener on success.
     */
    static final class AdmobBannerAd extends BaseNativeAd {

        AdView adView;

        private ViewTracker mediaHelper;
        private ViewGroup adContainer;

        Context appContext;
        LoadListener listener;
        RequestParams requestParams;

        private String adUnitId;
        /**
         * The 15000 default is replaced by requestParams.timeout in the constructor, so it never
         * applies to ads built there.
         */
        long timeoutMillis = 15000;

        /**
         * Created with no Looper argument, so it posts to the thread that constructs the ad, and
         * that thread needs a Looper.
         */
        Handler handler = new Handler();
        /**
         * Set by destroy so that late SDK failures and the timeout are ignored.
         */
        boolean destroyed;
        /**
         * Marks that the timeout fired first; a later SDK result is then logged as NETWORK_TIMEOUT
         * with the real outcome as detail.
         */
        boolean timedOut;

        private ImpressionTracker impressionTracker;
        private NativeViewHolder boundAd;

        AdmobBannerAd(Context context, RequestParams requestParams, float weight, long expireTime, LoadListener listener) {
            // Only the application context is kept, so the ad doesn't hold on to an Activity.
            appContext = context.getApplicationContext();
            this.requestParams = requestParams;
            adUnitId = requestParams.adUnitId;
            timeoutMillis = requestParams.timeout;
            this.listener = listener;

            mediaHelper = new ViewTracker(appContext);
            adView = new AdView(appContext);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adUnitId);

            this.weight = weight;
            this.expireDuration = expireTime;

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (!destroyed) {
                        // Cancels the pending timeout so it can't report a second failure.
                        handler.removeCallbacksAndMessages(null);
                        ErrorCode errorCode;
                        // SDK codes 0 to 3 map to the four named errors; any other value, such as
                        // 7, becomes UNSPECIFIED.
                        switch (i) {
                            case 0:
                                errorCode = ErrorCode.INTERNAL_ERROR;
                                break;
                            case 1:
                                errorCode = ErrorCode.CONNECTION_ERROR;
                                break;
                            case 2:
                                errorCode = ErrorCode.NETWORK_INVALID_REQUEST;
                                break;
                            case 3:
                                errorCode = ErrorCode.NETWORK_NO_FILL;
                                break;
                            default: errorCode = ErrorCode.UNSPECIFIED;
                        }
                        // If the timeout already fired, the listener is null and the failure is
                        // only logged.
                        if (AdmobBannerAd.this.listener != null) {
                            AdmobBannerAd.this.listener.onFail(errorCode);
                            AdmobBannerAd.this.listener = null;
                        }
                        // For example, a no-fill answer after the timeout is logged as
                        // NETWORK_TIMEOUT with NETWORK_NO_FILL's code as detail.
                        if (timedOut)
                            AdStatistics.logResult(appContext, requestParams, NativeAdPlatform.ADMOB_BANNER.key, 0, ErrorCode.NETWORK_TIMEOUT, errorCode.code);
                        else
                            AdStatistics.logResult(appContext, requestParams, NativeAdPlatform.ADMOB_BANNER.key, 0, errorCode, null);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    notifyAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    List<BaseNativeAd> nativeAds = new ArrayList<>();
                    // Platform, load time and request config are filled in before the ad is handed
                    // out; the load time starts the expiry window that isExpired checks.
                    platform = NativeAdPlatform.ADMOB_BANNER;
                    loadTimeMillis = System.currentTimeMillis();
                    requestConfig = requestParams;
                    nativeAds.add(AdmobBannerAd.this);
                    // After a timeout the listener is null, so the ad is not delivered, though the
                    // result is still logged.
                    if (AdmobBannerAd.this.listener != null){
                        AdmobBannerAd.this.listener.onSuccess(nativeAds);
                    }
                    handler.removeCallbacksAndMessages(null);
                    if (timedOut) {
                        AdStatistics.logResult(appContext, requestParams, NativeAdPlatform.ADMOB_BANNER.key,
                                0, ErrorCode.NETWORK_TIMEOUT, ErrorCode.RESULT_0K.code);
                    } else {
                        AdStatistics.logResult(appContext, requestParams, NativeAdPlatform.ADMOB_BANNER.key,
                                0, ErrorCode.RESULT_0K, null);
                    }
                }
            });
        }

        public final void load() {
            AdStatistics.logRequest(appContext, requestParams, NativeAdPlatform.ADMOB_BANNER.key);
            AdRequest adRequest = new AdRequest.Builder().build();
            if(adView != null) {
                adView.loadAd(adRequest);
            }
            destroyed = false;
            // Drops any earlier timeout so that at most one is pending.
            handler.removeCallbacksAndMessages(null);
            // Reports a timeout when no answer has come in time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After destroy the timeout does nothing; otherwise it marks timedOut, fails
                    // the listener once and clears it, so a later SDK failure can't report again.
                    if (!destroyed) {
                        timedOut = true;
                        if (listener != null) {
                            listener.onFail(ErrorCode.NETWORK_TIMEOUT);
                            listener = null;
                        }
                    }
                }
            }, timeoutMillis);
        }

        @Override
        public final void destroy() {
            // Unhooks the SDK listener before destroying the view, so no load callback reaches
            // this ad afterwards.
            if (adView != null) {
                adView.setAdListener(null);
                adView.destroy();
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer = null;
            }
            // Cancels the timeout and drops the listener, so nothing is reported after destroy.
            handler.removeCallbacksAndMessages(null);
            destroyed = true;
            listener = null;
        }

        @Override
        public final void onAdClicked() {
            notifyAdClicked();
            // Clicks and impressions are logged with an empty string as the third argument.
            AdStatistics.logClick(appContext, requestParams, "", NativeAdPlatform.ADMOB_BANNER.key);
        }

        @Override
        public final void onAdShown() {
            AdStatistics.logImpression(appContext, requestParams, "", NativeAdPlatform.ADMOB_BANNER.key);
        }

        @Override
        public final void bindNativeAd(final NativeViewHolder holder) {
            try {
                if (mediaHelper != null && holder.mainView != null) {
                    mediaHelper.track(holder.mainView);
                }
                boundAd = holder;
                // Only a FrameLayout media container receives the banner; other containers skip
                // insertion but still get impression tracking below.
                if (holder.mediaContainer != null && holder.mediaContainer instanceof FrameLayout) {
                    adContainer = boundAd.mediaContainer;
                    adContainer.removeAllViews();
                    if (adContainer.getChildCount() == 0) {
                        try {
                            if (adView != null) {
                                // The banner leaves the container of an earlier holder first.
                                if (adView.getParent() != null) {
                                    ((ViewGroup) adView.getParent()).removeView(adView);
                                }
                                // Without the detach above, addView would throw
                                // IllegalStateException for a banner that still has a parent.
                                adContainer.addView(adView);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                // The tracker is built from the first holder's main view and reused; later binds
                // only add their media containers to it.
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(holder.mainView);
                }
                if (holder.mediaContainer != null) {
                    impressionTracker.addView(holder.mediaContainer, this);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public final void bindNativeAdWithViews(final NativeViewHolder holder,
                                                final List<View> clickableViews) {
            // The clickable views list is ignored; binding works the same as bindNativeAd.
            bindNativeAd(holder);
        }

        @Override
        public final void unbindView(View view) {
            // A ViewGroup argument loses all its children, not only the banner; with any other
            // argument the remembered container is cleared instead.
            boundAd = null;
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else if (adContainer != null && adContainer instanceof ViewGroup) {
                adContainer.removeAllViews();
            }
        }
    }

}
