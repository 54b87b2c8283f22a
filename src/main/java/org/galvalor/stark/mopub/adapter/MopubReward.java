/*
 * Adapts MoPub rewarded video to the SDK's BaseCustomNetWork contract. loadAd casts the generic
 * types and creates a RewardedVideoAdapter, kept in rewardAdapter so destroy can release it. The
 * adapter registers with MopubSdkManager. startLoad either initializes the SDK with the current
 * Activity or requests a video, and update from the manager requests again once an Activity is
 * available. show hands the adapter to RewardedVideoRelay before showing, and the lifecycle
 * listener forwards activity resume, pause and destroy to MoPub.
 */
package org.galvalor.stark.mopub.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ixlefen.flashlight.StringDecoder;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Observable;
import java.util.Observer;

import org.galvalor.stark.common.LifecycleAdapter;
import org.galvalor.stark.common.LifecycleListener;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.tracker.ActivityTracker;
import org.galvalor.stark.core.reward.RewardAdapterBase;
import org.galvalor.stark.core.reward.RewardListener;
import org.galvalor.stark.core.reward.RewardRequest;
import org.galvalor.stark.mopub.adapter.manager.MopubSdkManager;
import org.galvalor.stark.openapi.AdSdkUtils;
import org.galvalor.stark.openapi.ActivityProvider;

public class MopubReward extends BaseCustomNetWork {
    private static final String rewardKey = StringDecoder.decode("");
    private RewardedVideoAdapter rewardAdapter;

    @Override
    public void loadAd(Context context, AdRequestParams adRequestParams, AdLoadListener baseAdLoadListener) {
        // The casts throw ClassCastException for other request or listener types. Each call
        // replaces rewardAdapter, so destroy reaches only the latest adapter.
        loadRewardedAd(context, (RewardRequest) adRequestParams, (RewardListener) baseAdLoadListener);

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
        if (rewardAdapter != null) {
            rewardAdapter.destroy();
        }
        // After destroy, getLifecycleListener returns null.
        lifecycleListener = null;
    }

    @Override
    public boolean isSupport() {
        try {
            // Returns true only if the named class loads; any Throwable gives false.
            Class c = Class.forName(StringDecoder.decode(""));
            return c != null;
        } catch (Throwable e) {
            return false;
        }
    }

    LifecycleListener lifecycleListener = new LifecycleAdapter() {

        @Override
        public void onResume(@NonNull Activity activity) {
            MoPub.onResume(activity);
        }

        @Override
        public void onPause(@NonNull Activity activity) {
            MoPub.onPause(activity);
        }

        @Override
        public void onDestroy(@NonNull Activity activity) {
            MoPub.onDestroy(activity);
            // When the destroyed activity's simple class name contains the decoded text,
            // ActivityTracker is told that the ad closed, under this class's simple name.
            if (activity.getClass().getSimpleName().contains(StringDecoder.decode(""))) {
                ActivityTracker.getInstance().onClosed(MopubReward.class.getSimpleName());
            }
        }
    };

    @Override
    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    public void loadRewardedAd(Context context, RewardRequest request, RewardListener listener) {
        rewardAdapter = new RewardedVideoAdapter(context, request, listener);
        rewardAdapter.load();
    }

    static class RewardedVideoAdapter extends RewardAdapterBase<RewardedVideoAdapter> implements Observer {
        /**
         * loadRequested becomes true once loadRewardedVideo is called and stops startLoad from
         * requesting again; loadOnUpdate is set by startLoad so that update sends the request
         * later.
         */
        private boolean loadRequested;
        private boolean loadOnUpdate;

        public RewardedVideoAdapter(Context context, RewardRequest request, RewardListener listener) {
            super(context, request, listener);
            MopubSdkManager.getInstance().register(this);
        }

        @Override
        public void startLoad() {
            loadOnUpdate = true;

            // SDK initialization here needs an Activity, so without one the load fails at once
            // with ACTIVITY_EMPTY.
            if (!MoPub.isSdkInitialized()) {
                Activity activity = ActivityProvider.from(context).getActivity();
                if (activity == null) {
                    notifyFail(AdErrorCode.ACTIVITY_EMPTY);
                } else {
                    MopubSdkManager.getInstance().initSdk(activity, adUnitId);
                }
            } else {
                if (loadRequested) {
                    return;
                }
                if (MopubSdkManager.sdkReady) {
                    requestRewardedVideo();
                }
            }
        }

        private void syncPersonalInfoConsent() {
            PersonalInfoManager personalInformationManager =
                    MoPub.getPersonalInformationManager();
            boolean canCollectPersonalInfo = personalInformationManager.canCollectPersonalInformation();
            boolean haveConsent = AdSdkUtils.hasConsent();
            // The manager is called only when its state differs from the SDK's; for example, if
            // collection is allowed but hasConsent is false, consent is revoked.
            if (canCollectPersonalInfo != haveConsent) {
                if (haveConsent) {
                    personalInformationManager.grantConsent();
                } else {
                    personalInformationManager.revokeConsent();
                }
            }
        }

        public void requestRewardedVideo() {
            MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
            };
            // A video already cached for this ad unit is reported as a success at once, without
            // syncing consent or loading, and loadRequested stays false.
            if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
                notifySuccess(this);
                return;
            }
            syncPersonalInfoConsent();
            MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
            MoPubRewardedVideos.loadRewardedVideo(getAdUnitId(), new MediationSettings[0]);
            loadRequested = true;
        }

        @Override
        public Boolean shouldRetry(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void onDestroy() {
            // Clears the relay reference that show sets.
            RewardedVideoRelay.activeAdapter = null;
        }

        @Override
        public boolean isLoaded() {
            return MoPubRewardedVideos.hasRewardedVideo(getAdUnitId());
        }

        @Override
        public void show() {
            // show does nothing unless a video is cached for the ad unit.
            if (!isLoaded()) {
                return;
            }
            // The relay forwards MoPub's callbacks to the adapter being shown
            RewardedVideoRelay.activeAdapter = this;
            MoPubRewardedVideos.showRewardedVideo(getAdUnitId());
        }

        @Override
        public void update(Observable o, Object arg) {
            // A notification is ignored while there is no current Activity.
            Activity activity = ActivityProvider.from(context).getActivity();
            if (activity == null) {
                return;
            }

            if (loadOnUpdate) {
                requestRewardedVideo();
            }
        }

        @Override
        public RewardAdapterBase<RewardedVideoAdapter> createAd(RewardedVideoAdapter mopubRewardedVideoAdapter) {
            // The adapter is itself the ad object handed back.
            return this;
        }
    }
}
