/*
 * Serves AppLovin incentivized interstitials as reward ads in the mediation layer. loadRewardAd
 * builds an AppLovinRewardedVideo on the application context and calls its inherited load. onLoad
 * sets consent, creates the incentivized ad for the placement zone or the default zone, and
 * preloads it. show runs on the main thread and passes four listeners that route reward, playback,
 * display and click events to the adapter in the static AppLovinRewardAdHolder.showingAd slot,
 * which show sets and onDestroy clears. The lifecycle listener tells ActivityTracker of a close
 * when a matching activity is destroyed.
 */
package org.galvalor.stark.applovin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.ixlefen.flashlight.StringDecoder;

import java.util.Map;

import org.galvalor.stark.common.BaseLifecycleListener;
import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AppContextHolder;
import org.galvalor.stark.core.reward.RewardRequest;
import org.galvalor.stark.core.reward.RewardListener;
import org.galvalor.stark.core.reward.RewardAdapterBase;
import org.galvalor.stark.core.reward.RewardedCallback;
import org.galvalor.stark.core.tracker.ActivityTracker;
import org.galvalor.stark.openapi.AdSdkUtils;
import org.galvalor.stark.openapi.RewardInfo;

public class AppLovinRewardAd extends BaseCustomNetWork {

    public static final String adTag = StringDecoder.decode("");
    /**
     * Holds the newest loader, which each loadRewardAd call replaces. It is null before the first
     * load.
     */
    private AppLovinRewardedVideo rewardedLoader;

    @Override
    public void loadAd(Context context, AdRequestParams params, final AdLoadListener AdLoadListener) {
        // The casts require reward-typed params and listener, or a ClassCastException is thrown.
        loadRewardAd(context, (RewardRequest) params, (RewardListener) AdLoadListener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Initializes the AppLovin SDK with the given context whenever init runs.
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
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
        // Destroys the newest loader, then nulls the lifecycle listener, so getLifecycleListener
        // returns null afterwards.
        if (null != rewardedLoader) {
            rewardedLoader.destroy();
        }
        lifecycleListener = null;
    }

    @Override
    public boolean isSupport() {
        try {
            // True when the decoded class name loads through Class.forName. Any Throwable from the
            // lookup yields false.
            if (Class.forName(StringDecoder.decode("")) != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 激励视频广告入口
     *
     * @param context context
     * @param adRequest adRequest
     * @param AdLoadListener AdLoadListener
     */
    public void loadRewardAd(Context context, RewardRequest adRequest,
                                    RewardListener AdLoadListener) {
        // The context argument is ignored, and the loader gets the application context from
        // AppContextHolder.
        rewardedLoader = new AppLovinRewardedVideo(AppContextHolder.getContext(), adRequest, AdLoadListener);
        rewardedLoader.load();
    }

    /**
     * Reacts to activity destruction, not stopping. When the destroyed activity's simple class
     * name contains the decoded marker, the tracker records this network's ad as closed.
     */
    LifecycleListener lifecycleListener = new BaseLifecycleListener() {

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            super.onActivityDestroyed(activity);

            if (activity.getClass().getSimpleName().contains(StringDecoder.decode(""))) {
                ActivityTracker.getInstance().onAdClosed(AppLovinRewardAd.class.getSimpleName());
            }
        }
    };

    @Override
    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    /**
     * Runs one incentivized ad cycle. The four AppLovin listeners are fields built with the object
     * and reused on every show.
     */
    static class AppLovinRewardedVideo extends RewardAdapterBase<AppLovinRewardedVideo> {

        private Handler handler;
        private AppLovinIncentivizedInterstitial incentivizedAd;
        private Context context;

        public AppLovinRewardedVideo(Context context, RewardRequest rewardRequest, RewardListener rewardListener) {
            super(context, rewardRequest, rewardListener);
            handler = new Handler(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public boolean isAdLoaded() {
            // Ready only after onLoad has created the ad and AppLovin reports it displayable. It
            // is false again once onDestroy nulls the ad.
            return null != incentivizedAd && incentivizedAd.isAdReadyToDisplay();
        }

        @Override
        public void show() {
            try {
                // The show is posted to the main thread and checks readiness again when it runs.
                // An unready ad or a null context makes it a silent no-op, and exceptions from the
                // SDK show are caught.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != incentivizedAd && (null != context) && incentivizedAd.isAdReadyToDisplay()) {
                            try {
                                // Stored before show so that every listener below finds this
                                // adapter in the static slot.
                                AppLovinRewardAdHolder.showingAd = AppLovinRewardedVideo.this;
                                incentivizedAd.show(context,
                                    rewardListener,
                                    videoPlaybackListener,
                                    displayListener,
                                    clickListener);
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoad() {
            AppLovinPrivacySettings.setHasUserConsent(AdSdkUtils.hasUserConsent(), context);
            // A non-empty placementId selects that zone. An empty or null one falls back to the
            // incentivized ad created from the context alone.
            if (!TextUtils.isEmpty(placementId)) {
                incentivizedAd = AppLovinIncentivizedInterstitial
                    .create(placementId, AppLovinSdk.getInstance(context));
            } else {
                incentivizedAd = AppLovinIncentivizedInterstitial.create(context);
            }

            //Reward Video 预加载 填不填Zone ID主要看你的广告组在不在default里
            incentivizedAd.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    // Success reports the adapter itself, which wrapAd hands back unchanged.
                    notifyLoaded(AppLovinRewardedVideo.this);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    // NO_FILL keeps its meaning, and every other AppLovin code becomes
                    // UNSPECIFIED.
                    notifyLoadFailed(errorCode == AppLovinErrorCodes.NO_FILL
                        ? AdErrorCode.NO_FILL : AdErrorCode.UNSPECIFIED);
                }
            });
        }

        @Override
        public Boolean isErrorHandled(AdErrorCode AdErrorCode) {
            return false;
        }

        @Override
        public void onDestroy() {
            // Dismisses and drops the ad so isAdLoaded turns false. It then clears the shared slot
            // no matter which adapter it holds.
            if (null != incentivizedAd) {
                incentivizedAd.dismiss();
                incentivizedAd = null;
            }

            AppLovinRewardAdHolder.showingAd = null;
        }

        /**
         * Each reward callback acts only while an adapter is stored in the static slot, so events
         * after onDestroy are dropped.
         */
        AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                if (null != AppLovinRewardAdHolder.showingAd) {
                    RewardInfo rewardInfo = new RewardInfo();
                    // The amount is set only when its key is present and is parsed from the
                    // value's string form. A non-numeric value makes Integer.parseInt throw
                    // NumberFormatException out of this callback, and a missing type key gives an
                    // empty type.
                    if (map.containsKey(StringDecoder.decode(""))) {
                        rewardInfo.setAmount(Integer.parseInt(map.get(StringDecoder.decode("")).toString()));
                    }

                    if (map.containsKey((StringDecoder.decode("")))) {
                        rewardInfo.setType(map.get((StringDecoder.decode(""))).toString());
                    } else {
                        rewardInfo.setType("");
                    }
                    ((RewardedCallback) AppLovinRewardAdHolder.showingAd).onRewarded(rewardInfo);
                }
            }

            // Over-quota results are reported through notifyLoadFailed as NETWORK_ERROR. Rejection
            // and validation failure below are reported the same way as UNSPECIFIED.
            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                if (null != AppLovinRewardAdHolder.showingAd) {
                    AppLovinRewardAdHolder.showingAd.notifyLoadFailed(AdErrorCode.NETWORK_ERROR);
                }
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                if (null != AppLovinRewardAdHolder.showingAd) {
                    AppLovinRewardAdHolder.showingAd.notifyLoadFailed(AdErrorCode.UNSPECIFIED);
                }
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                if (null != AppLovinRewardAdHolder.showingAd) {
                    AppLovinRewardAdHolder.showingAd.notifyLoadFailed(AdErrorCode.UNSPECIFIED);
                }
            }
        };
        AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            }

            // Completion is reported whenever playback ends, whatever percentViewed or
            // fullyWatched say.
            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                if (null != AppLovinRewardAdHolder.showingAd) {
                    AppLovinRewardAdHolder.showingAd.notifyVideoCompleted();
                }
            }
        };
        /**
         * Display and hide events become the stored adapter's displayed and dismissed
         * notifications.
         */
        AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                if (null != AppLovinRewardAdHolder.showingAd) {
                    AppLovinRewardAdHolder.showingAd.notifyAdDisplayed();
                }
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                if (null != AppLovinRewardAdHolder.showingAd) {
                    AppLovinRewardAdHolder.showingAd.notifyAdDismissed();
                }
            }
        };
        /**
         * Clicks are forwarded to the stored adapter's notifyAdClicked.
         */
        AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (null != AppLovinRewardAdHolder.showingAd) {
                    AppLovinRewardAdHolder.showingAd.notifyAdClicked();
                }
            }
        };

        @Override
        public RewardAdapterBase<AppLovinRewardedVideo> wrapAd(AppLovinRewardedVideo appLovinRewardedVideo) {
            // Returns the adapter itself whatever is passed.
            return this;
        }
    }

}
