/*
 * Adapts Audience Network rewarded video ads to the host's reward pipeline. init starts the SDK;
 * loadAd casts the generic request and listener, and startLoad builds a RewardedVideoLoader kept
 * for destroy. The loader creates and loads the SDK ad in loadNetworkAd and maps its errors. show
 * posts to the main thread and sets the static RewardedVideoHolder.current to itself. The SDK
 * listener routes click, impression, reward and close events to that shared reference, and release
 * clears it. createRewardAd returns the loader itself, so one object is both loader and ad.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlefen.flashlight.StringDecoder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.tracking.ActivityTracker;
import org.galvalor.stark.core.reward.RewardAdapterBase;
import org.galvalor.stark.core.reward.RewardCallback;
import org.galvalor.stark.core.reward.RewardListener;
import org.galvalor.stark.core.reward.RewardRequest;
import org.galvalor.stark.openapi.RewardEvent;

public class FacebookReward extends BaseCustomNetWork {
    private RewardedVideoLoader rewardLoader;
    private static final String adTag = StringDecoder.decode("");


    @Override
    public void loadAd(Context context, AdRequestParams adRequestParams, AdLoadListener adLoadListener) {
        startLoad(context, (RewardRequest)adRequestParams, (RewardListener)adLoadListener);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // The SDK is initialized on every init call, using the given context.
        AudienceNetworkAds.initialize(context);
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
        // Null until the first startLoad, so destroy before any load does nothing.
        if (rewardLoader != null) {
            rewardLoader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // True only when the class can be loaded; any Throwable falls through to false.
            Object o = Class
                    .forName(StringDecoder.decode(""));

            return (o != null);
        } catch (Throwable e) {
        }

        return false;
    }


    public void startLoad(Context context, RewardRequest rewardRequest, RewardListener rewardListener) {
        // Replaces the field with the new loader before it starts loading.
        rewardLoader = new RewardedVideoLoader(context, rewardRequest, rewardListener);
        rewardLoader.load();
    }


    static class RewardedVideoLoader extends RewardAdapterBase<RewardedVideoAd> {
        private RewardedVideoAd rewardedVideoAd;
        /**
         * Posting to the main looper lets show run the SDK call on the UI thread whatever thread
         * calls it.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set by the impression callback and never reset here; isShown reports it.
         */
        private boolean impressionLogged;

        public RewardedVideoLoader(Context context, RewardRequest reward, RewardListener rewardListener) {
            super(context, reward, rewardListener);
        }

        @Override
        public boolean isAdLoaded() {
            // False until loadNetworkAd has created the ad and the SDK reports it loaded.
            return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
        }

        @Override
        public boolean isShown() {
            return impressionLogged;
        }

        @Override
        public void show() {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loaded state is checked again when the task runs; if it is not
                        // loaded by then, show does nothing.
                        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                            // The shared holder routes the ad's callbacks to the loader being shown
                            RewardedVideoHolder.current = RewardedVideoLoader.this;
                            rewardedVideoAd.show();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void destroy() {
            super.destroy();
            // The base class is torn down first, then the SDK ad if one was created.
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
        }

        @Override
        public void loadNetworkAd() {

            // Each call builds a new ad from the base class's context and placementId, replacing
            // the field.
            rewardedVideoAd = new RewardedVideoAd(context,placementId);

            rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Codes not listed keep UNSPECIFIED; 3001 maps to MEDIATION_ERROR.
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
                        case 3001:
                            error = AdErrorCode.MEDIATION_ERROR;
                            break;
                    }
                    onLoadFailed(error);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    onLoadSucceeded(rewardedVideoAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Events go to whichever loader show last registered, not necessarily the one
                    // that owns this listener.
                    if (RewardedVideoHolder.current != null) {
                        RewardedVideoHolder.current.notifyClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // The flag is set on this loader even when the shared reference points
                    // elsewhere.
                    impressionLogged = true;
                    if (RewardedVideoHolder.current != null) {
                        RewardedVideoHolder.current.notifyImpression();
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    if (RewardedVideoHolder.current != null) {
                        ((RewardCallback) RewardedVideoHolder.current).onRewarded(new RewardEvent());
                    }
                }

                @Override
                public void onRewardedVideoClosed() {
                    if (RewardedVideoHolder.current != null) {
                        RewardedVideoHolder.current.notifyClosed();
                    }
                    // Drops the activity tracker entry keyed by this class's simple name once the
                    // video closes.
                    ActivityTracker.getInstance().remove(FacebookReward.class.getSimpleName());

                }
            });
            rewardedVideoAd.loadAd();
        }

        @Override
        public Boolean shouldRetry(AdErrorCode adErrorCode) {
            // No error code triggers a retry.
            return false;
        }

        @Override
        public void release() {
            // Clears the shared reference even if it currently points to another loader.
            RewardedVideoHolder.current = null;
        }

        @Override
        public boolean isExpired() {
            // Once an ad exists, the SDK's invalidation flag decides expiry; before that, the base
            // class rule applies.
            if (rewardedVideoAd != null) {
                return rewardedVideoAd.isAdInvalidated();
            }
            return super.isExpired();
        }

        @Override
        public RewardAdapterBase<RewardedVideoAd> createRewardAd(RewardedVideoAd rewardedVideoAd) {
            return this;
        }

    }

}
