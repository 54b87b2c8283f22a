/*
 * Connects the Google Mobile Ads rewarded video API to the mediation layer as a reward network.
 * loadAd casts the generic request and listener to their reward types and hands them to
 * loadRewardAd. loadRewardAd creates an AdmobRewardedVideo and calls its inherited load, and that
 * adapter's onLoad and show do their SDK work on the main thread. Load results go back through the
 * adapter that set the SDK listener. Display, reward, leave-app and close events go to whichever
 * adapter sits in the static AdmobRewardAdHolder.showingAd slot, which show sets and onDestroy
 * clears. The lifecycle listener forwards activity resume and pause to the current loader.
 */
package org.galvalor.stark.admob.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.galvalor.stark.common.AppConfigUtils;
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
import org.galvalor.stark.openapi.ActivityProvider;
import org.galvalor.stark.openapi.RewardInfo;

/**
 * admob激励视频广告
 */
public class AdmobRewardAd extends BaseCustomNetWork {

    public static final String networkTag = StringDecoder.decode("");
    /**
     * init looks this key up in the app configuration to find the AdMob application id.
     */
    private static final String configKey = StringDecoder.decode("");
    /**
     * Holds the newest loader and is null until the first load. Each loadRewardAd call replaces
     * it, so destroy and the lifecycle forwarding reach only the latest one.
     */
    private AdmobRewardedVideo rewardedVideoLoader;

    @Override
    public void loadAd(Context context, AdRequestParams params, final AdLoadListener AdLoadListener) {
        // The casts assume the caller passes reward-typed params and listener. Any other type
        // throws ClassCastException here, before any SDK work.
        loadRewardAd(context, (RewardRequest) params, (RewardListener) AdLoadListener);
    }

    @Override
    public void init(Context context) {
        // The SDK is initialized only when isSupport finds its class.
        super.init(context);
        if (isSupport()) {
            try {
                // An app id found under configKey is passed explicitly, and an empty or missing
                // value falls back to the id-less initialize overload. Any exception from the
                // lookup or the SDK call is caught and dropped here.
                String appId = AppConfigUtils.getValue(context, configKey);
                if (!TextUtils.isEmpty(appId)) {
                    MobileAds.initialize(context, appId);
                } else {
                    MobileAds.initialize(context);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void initActivity(Activity activity) {
        super.initActivity(activity);
        if (isSupport()) {
            // Obtains the SDK's rewarded video instance with this activity ahead of any load. The
            // returned object is not kept.
            MobileAds.getRewardedVideoAdInstance(activity);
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
        // Destroys the newest loader, then nulls the lifecycle listener, so getLifecycleListener
        // returns null from then on.
        if (null != rewardedVideoLoader) {
            rewardedVideoLoader.destroy();
        }
        lifecycleListener = null;
    }

    @Override
    public boolean isSupport() {
        try {
            // Returns true when the class named by the decoded string can be loaded. Any Throwable
            // from the lookup, such as ClassNotFoundException or NoClassDefFoundError, yields
            // false.
            if (Class.forName(StringDecoder.decode("")) != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Forwards host activity resume and pause to the current loader so its SDK instance follows
     * the activity state. A null loader makes both calls no-ops.
     */
    LifecycleListener lifecycleListener = new BaseLifecycleListener() {

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            if (null != rewardedVideoLoader) {
                rewardedVideoLoader.resume(activity);
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (null != rewardedVideoLoader) {
                rewardedVideoLoader.pause(activity);
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            super.onActivityStopped(activity);

            // When the stopped activity's simple class name contains the decoded marker,
            // ActivityTracker is told this network's ad closed. This runs apart from the SDK's own
            // close callback.
            if (activity.getClass().getSimpleName().contains(StringDecoder.decode(""))) {
                ActivityTracker.getInstance().onAdClosed(AdmobRewardAd.class.getSimpleName());
            }
        }
    };

    @Override
    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    /**
     * SDK广告加载入口
     *
     * @param context context
     * @param adRequest adRequest
     * @param AdLoadListener AdLoadListener
     */
    public void loadRewardAd(Context context, RewardRequest adRequest,
                                    RewardListener AdLoadListener) {

        // The context argument is ignored in favour of the application context from
        // AppContextHolder. onLoad later prefers the current activity when one is tracked.
        rewardedVideoLoader = new AdmobRewardedVideo(AppContextHolder.getContext(), adRequest, AdLoadListener);
        rewardedVideoLoader.load();
    }

    /**
     * Runs one rewarded load-and-show cycle around the SDK's rewarded video instance. Every SDK
     * call goes through a main-looper Handler, so load and show may be called from any thread.
     */
    static class AdmobRewardedVideo extends RewardAdapterBase<RewardedVideoAd> {

        private RewardedVideoAd rewardedVideoAd;
        private Handler handler;

        public AdmobRewardedVideo(Context context, RewardRequest rewardRequest,
                                RewardListener rewardListener) {
            super(context, rewardRequest, rewardListener);
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public boolean isAdLoaded() {
            // Reports loaded only when onLoad has obtained the instance and the SDK says an ad is
            // ready. Until the posted onLoad runnable has run, this is false.
            return null != rewardedVideoAd && rewardedVideoAd.isLoaded();
        }

        @Override
        public Boolean isErrorHandled(AdErrorCode AdErrorCode) {
            // No error code is handled inside this adapter.
            return false;
        }

        @Override
        public void show() {
            try {
                // Posting moves the show onto the main thread. The ready check is repeated inside
                // the runnable, and if no ad is ready the call does nothing and no callback fires.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != rewardedVideoAd && rewardedVideoAd.isLoaded()) {
                            // Stored before show so that the opened, rewarded, left-application
                            // and closed callbacks, which read the static slot, reach this
                            // adapter.
                            AdmobRewardAdHolder.showingAd = AdmobRewardedVideo.this;
                            rewardedVideoAd.show();
                        }
                    }

                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoad() {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Prefers the current activity for the SDK instance and falls back to the
                        // application context when none is tracked.
                        Activity activity = ActivityProvider.getInstance(appContext).getCurrentActivity();

                        if (null == activity) {
                            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(appContext);
                        } else {
                            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                        }

                        // The listener is set anew on every load. Load callbacks report through
                        // this adapter, while display-time callbacks go to
                        // AdmobRewardAdHolder.showingAd and are dropped if no show has stored an
                        // adapter.
                        rewardedVideoAd.setRewardedVideoAdListener(
                                new RewardedVideoAdListener() {

                                    @Override
                                    public void onRewardedVideoAdLoaded() {
                                        notifyLoaded(rewardedVideoAd);
                                    }

                                    @Override
                                    public void onRewardedVideoAdOpened() {
                                        if (null != AdmobRewardAdHolder.showingAd) {
                                            AdmobRewardAdHolder.showingAd.notifyAdDisplayed();
                                        }
                                    }

                                    @Override
                                    public void onRewardedVideoStarted() {

                                    }

                                    @Override
                                    public void onRewardedVideoAdClosed() {
                                        if (null != AdmobRewardAdHolder.showingAd) {
                                            AdmobRewardAdHolder.showingAd.notifyAdDismissed();
                                        }
                                        // The tracker is told of the close even when no showing
                                        // adapter is stored.
                                        ActivityTracker.getInstance().onAdClosed(AdmobRewardAd.class.getSimpleName());
                                    }

                                    @Override
                                    public void onRewarded(RewardItem rewardItem) {
                                        if (null != AdmobRewardAdHolder.showingAd) {
                                            // Copies amount and type from the SDK's RewardItem
                                            // into a RewardInfo. The cast assumes the stored
                                            // adapter implements RewardedCallback.
                                            RewardInfo rewardInfo = new RewardInfo();
                                            rewardInfo.setAmount(rewardItem.getAmount());
                                            rewardInfo.setType(rewardItem.getType());
                                            ((RewardedCallback) AdmobRewardAdHolder.showingAd).onRewarded(rewardInfo);
                                        }
                                    }

                                    @Override
                                    public void onRewardedVideoAdLeftApplication() {
                                        if (null != AdmobRewardAdHolder.showingAd) {
                                            AdmobRewardAdHolder.showingAd.notifyLeftApplication();
                                        }
                                    }

                                    @Override
                                    public void onRewardedVideoAdFailedToLoad(int i) {
                                        AdErrorCode errorCode;
                                        // Maps each SDK int error code onto a mediation code. For
                                        // example, ERROR_CODE_NO_FILL becomes NO_FILL, and any
                                        // value outside the four listed cases becomes UNSPECIFIED.
                                        switch (i) {
                                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                errorCode = AdErrorCode.INTERNAL_ERROR;
                                                break;
                                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                errorCode = AdErrorCode.INVALID_REQUEST;
                                                break;
                                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                                errorCode = AdErrorCode.NETWORK_ERROR;
                                                break;
                                            case AdRequest.ERROR_CODE_NO_FILL:
                                                errorCode = AdErrorCode.NO_FILL;
                                                break;
                                            default:
                                                errorCode = AdErrorCode.UNSPECIFIED;
                                                break;
                                        }

                                        notifyLoadFailed(errorCode);
                                    }

                                    @Override
                                    public void onRewardedVideoCompleted() {

                                    }
                                });

                        // If the instance already holds a loaded ad, success is reported at once
                        // without sending a new request.
                        if (null != rewardedVideoAd && rewardedVideoAd.isLoaded()) {
                            notifyLoaded(rewardedVideoAd);
                        } else {
                            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                            if (!AdSdkUtils.hasUserConsent()) {
                                // Without user consent, pass extra request parameters to the AdMob adapter
                                Bundle extras = new Bundle();
                                extras.putString(StringDecoder.decode(""),
                                        StringDecoder.decode(""));
                                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                            }

                            // The inherited placementId field serves as the ad unit id. The
                            // request carries the consent extras only when they were added above.
                            rewardedVideoAd.loadAd(placementId, adRequestBuilder.build());
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onDestroy() {
            // Clears the shared slot no matter which adapter it holds, so display callbacks
            // arriving after this are dropped.
            AdmobRewardAdHolder.showingAd = null;
        }

        @Override
        public boolean isCustomDisplay() {
            return false;
        }

        @Override
        public void resume(Context context) {
            // Called through the outer lifecycle listener. This does nothing before onLoad has
            // assigned the instance, and pause below behaves the same way.
            if (null != rewardedVideoAd) {
                rewardedVideoAd.resume(context);
            }
        }

        @Override
        public void pause(Context context) {
            if (null != rewardedVideoAd) {
                rewardedVideoAd.pause(context);
            }
        }

        @Override
        public RewardAdapterBase<RewardedVideoAd> wrapAd(RewardedVideoAd rewardedVideoAd) {
            // Returns the adapter itself whatever SDK object is passed, so the object handed on as
            // the loaded ad is this adapter.
            return this;
        }

    }
}
