/*
 * Adapts MoPub native ads to the SDK's BaseCustomNetWork contract. loadAd casts the generic
 * request and listener to their native types and hands them to a fresh MopubNativeLoader. The
 * loader registers with MopubSdkManager as an Observer and builds a MoPubNative in setUp. On
 * startLoad it either starts SDK initialization or sends a request, and a request deferred until
 * the SDK is ready is sent from update when the manager notifies. MoPub's load and fail callbacks
 * report through notifySuccess or notifyFail, with failures mapped to AdErrorCode values. Each
 * loaded NativeAd is wrapped in a NativeAdWrapper, which copies its static assets into the SDK's
 * content, picks a view binder by the concrete BaseNativeAd type and forwards impressions and
 * clicks.
 */
package org.galvalor.stark.mopub.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.ixlefen.flashlight.StringDecoder;
import com.mopub.common.MoPub;
import com.mopub.nativeads.AdmobMediumBannerNative;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.FacebookNative;
import com.mopub.nativeads.GooglePlayServicesNative;
import com.mopub.nativeads.MoPubCustomEventNative;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MopubMediumBannerNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;

import java.util.EnumSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AppContextHolder;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.registry.AdapterRegistry;
import org.galvalor.stark.core.natives.adchoice.AdChoiceHelper;
import org.galvalor.stark.core.natives.adchoice.NativeAdBinder;
import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.natives.NativeAdListener2;
import org.galvalor.stark.core.natives.NativeAdLoader;
import org.galvalor.stark.core.natives.NativeAdRequest;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.mopub.delegate.MopubAdapterDelegate;
import org.galvalor.stark.mopub.adapter.manager.MopubSdkManager;
import org.galvalor.stark.mopub.sdk.MopubSdkInitializer;

public class MopubNative extends BaseCustomNetWork {
    public static final String sourceTagKey = StringDecoder.decode("");
    public static final String sourceParseTagKey = StringDecoder.decode("");
    public static final String classNameKey = StringDecoder.decode("");
    public static final String placementKey = StringDecoder.decode("");
    protected static final String contextString = StringDecoder.decode("");

    @Override
    public void loadAd(Context context, AdRequestParams adRequestParams, AdLoadListener baseAdLoadListener) throws JSONException {
        // Both casts throw ClassCastException if the caller passes a request that is not a
        // NativeAdRequest or a listener that is not a NativeAdListener2.
        loadNativeAd(context, (NativeAdRequest) adRequestParams, (NativeAdListener2) baseAdLoadListener);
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
        try {
            // Class.forName never returns null, so the result depends only on whether loading
            // throws; any Throwable, including NoClassDefFoundError, yields false.
            Class c = Class.forName(StringDecoder.decode(""));
            return c != null;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The SDK initializer gets the context from AppContextHolder rather than the context
        // passed in, after super.init has run.
        MopubSdkInitializer.init(AppContextHolder.getContext());
        // Registers MopubAdapterDelegate under a decoded key, so later registry lookups by that
        // key resolve to the delegate class.
        AdapterRegistry.adapterClasses.put(StringDecoder.decode(""), MopubAdapterDelegate.class);
    }

    public void loadNativeAd(final Context context, final NativeAdRequest request, final NativeAdListener2 listener) throws JSONException {
        // Every load builds its own loader with its own MoPubNative and flags, and the loader is
        // not kept in a field of this class.
        final MopubNativeLoader loader = new MopubNativeLoader(context, request, listener);
        loader.load();
    }

    @Override
    public void destroy() {
    }

    /**
     * requestInFlight is true from makeRequest until onNativeLoad or onNativeFail, and loadPending
     * is true from startLoad until requestAd runs; together they let update send a deferred
     * request exactly when one is waiting and none is outstanding.
     */
    private static class MopubNativeLoader extends NativeAdLoader<NativeAd> implements MoPubNative.MoPubNativeNetworkListener, Observer {

        private MoPubNative mopubNative;
        private boolean requestInFlight;
        private boolean loadPending;
        private Context context;

        public MopubNativeLoader(Context context, NativeAdRequest request,
                                 NativeAdListener2 listener) {
            super(context, request, listener);
            this.context = context;
            // Registering in the constructor means manager notifications reach update even before
            // startLoad runs.
            MopubSdkManager.getInstance().register(this);
        }

        @Override
        public void setUp() {
            super.setUp();
            // requestAd dereferences mopubNative, so setUp must run before any request is sent;
            // this loader is passed as the network listener that receives onNativeLoad and
            // onNativeFail.
            this.mopubNative = new MoPubNative(getContext(), getAdUnitId(), this);
        }

        @Override
        public void startLoad() {
            // Set before branching, so every path that does not request now leaves the load for
            // update to send: when the SDK is not initialized only initSdk runs, and when it is
            // initialized but sdkReady is false nothing is sent yet.
            loadPending = true;
            if (!MoPub.isSdkInitialized()) {
                MopubSdkManager.getInstance().initSdk(context, getAdUnitId());
            } else {
                // A request already outstanding is not duplicated; loadPending stays true.
                if (requestInFlight) {
                    return;
                }
                if (MopubSdkManager.sdkReady) {
                    requestAd();
                }
            }
        }

        public void requestAd() {
            // The renderer gets a null view binder because the views are bound by
            // MopubAdViewBinder in NativeAdWrapper; a new renderer is registered on every request.
            MoPubStaticNativeAdRenderer nativeAdRenderer = new MoPubStaticNativeAdRenderer(null);
            mopubNative.registerAdRenderer(nativeAdRenderer);

            // These six assets are the ones fillContent later reads from the StaticNativeAd.
            EnumSet<RequestParameters.NativeAdAsset> requestedNativeAdAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.STAR_RATING);
            RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(requestedNativeAdAssets).build();
            mopubNative.makeRequest(requestParameters);
            // Both flags change only after makeRequest returns, so a load that is in flight blocks
            // further requests from startLoad and update.
            requestInFlight = true;
            loadPending = false;
        }

        @Override
        public NativeAd2<NativeAd> createNativeAd(NativeAd nativeAd) {
            // Each loaded ad gets a wrapper that has this loader as its owner.
            return new NativeAdWrapper(getContext(), this, nativeAd);
        }

        @Override
        public void release() {
            // Only the MoPub object is destroyed; the field keeps its reference.
            if (mopubNative != null) {
                mopubNative.destroy();
            }
        }

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            // The flag is cleared before the early returns, so even a dropped callback lets a
            // later load go out.
            requestInFlight = false;
            if (mopubNative == null) {
                return;
            }
            // A success callback without an ad is reported as NO_FILL, not as a success.
            if (nativeAd == null) {
                notifyFail(AdErrorCode.NO_FILL);
                return;
            }
            notifySuccess(nativeAd);
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            requestInFlight = false;
            if (mopubNative == null) {
                return;
            }
            // Map the MoPub error onto the SDK's own error codes
            AdErrorCode e = AdErrorCode.UNSPECIFIED;
            // A null code, or any code not listed below, stays UNSPECIFIED. Several MoPub codes
            // collapse into one, for example NETWORK_INVALID_REQUEST and INVALID_REQUEST_URL both
            // become INVALID_REQUEST, and SERVER_ERROR_RESPONSE_CODE becomes SERVER_ERROR.
            if (errorCode == null) {
                e = AdErrorCode.UNSPECIFIED;
            } else if (errorCode == NativeErrorCode.EMPTY_AD_RESPONSE) {
                e = AdErrorCode.EMPTY_AD_RESPONSE;
            } else if (errorCode == NativeErrorCode.IMAGE_DOWNLOAD_FAILURE) {
                e = AdErrorCode.IMAGE_DOWNLOAD_FAILURE;
            } else if (errorCode == NativeErrorCode.CONNECTION_ERROR) {
                e = AdErrorCode.CONNECTION_ERROR;
            } else if (errorCode == NativeErrorCode.INVALID_REQUEST_URL || errorCode == NativeErrorCode.NETWORK_INVALID_REQUEST) {
                e = AdErrorCode.INVALID_REQUEST;
            } else if (errorCode == NativeErrorCode.NETWORK_TIMEOUT) {
                e = AdErrorCode.NETWORK_TIMEOUT;
            } else if (errorCode == NativeErrorCode.NETWORK_NO_FILL) {
                e = AdErrorCode.NO_FILL;
            } else if (errorCode == NativeErrorCode.NETWORK_INVALID_STATE || errorCode == NativeErrorCode.INVALID_RESPONSE
                    || errorCode == NativeErrorCode.UNEXPECTED_RESPONSE_CODE || errorCode == NativeErrorCode.SERVER_ERROR_RESPONSE_CODE) {
                e = AdErrorCode.SERVER_ERROR;
            } else if (errorCode == NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR) {
                e = AdErrorCode.RENDERER_CONFIGURATION_ERROR;
            } else if (errorCode == NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR
                    || errorCode == NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND) {
                e = AdErrorCode.ADAPTER_CONFIGURATION_ERROR;
            }
            notifyFail(e);
        }

        @Override
        public boolean shouldRetry(AdErrorCode errorCode) {
            // Returns false for every error code.
            return false;
        }

        @Override
        public void update(Observable o, Object arg) {
            // Manager notifications can come at any time, so a request is sent only if startLoad
            // left one pending and none is outstanding; repeated notifications therefore send no
            // duplicates.
            if (loadPending && !requestInFlight) {
                requestAd();
            }
        }
    }

    /**
     * nativeAd holds the MoPub ad given at construction and is replaced by fillContent;
     * adChoiceHelper is created only for the two medium-banner ad types.
     */
    private static class NativeAdWrapper extends NativeAd2<NativeAd> implements NativeAdBinder {
        private AdChoiceHelper adChoiceHelper;
        private boolean adChoiceAttached = false;
        private Context context;
        private NativeAd nativeAd;

        public NativeAdWrapper(Context context, NativeAdLoader<NativeAd> loader, NativeAd nativeAd) {
            super(context, loader, nativeAd);
            this.context = context;
            this.nativeAd = nativeAd;
        }

        @Override
        public void clear(View container) {
            super.clear(container);
            // The helper exists only if prepare created it for a banner ad.
            if (adChoiceHelper != null) {
                adChoiceHelper.clear();
            }
        }

        @Override
        public void onViewVisible(View view) {
            notifyImpression();
        }

        @Override
        protected void onPrepare(@NonNull NativeStaticViewHolder nativeViewHolder, @NonNull List<? extends View> clickViews) {
            // Binding is skipped entirely when there is no ad or the holder has no main view.
            if (nativeAd == null || nativeViewHolder.getMainView() == null) {
                return;
            }
            MopubAdViewBinder adapterBinder = new MopubAdViewBinder(getContext(),
                    nativeViewHolder, nativeAd);
            BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
            // The binder is chosen by the concrete BaseNativeAd class. Both medium-banner types
            // use bindBanner, MoPubStaticNativeAd uses bindStatic with the icon and image options,
            // and any unmatched type falls to bindDefault.
            if (baseNativeAd instanceof MopubMediumBannerNative.NativeBannerAd) {
                adapterBinder.bindBanner();
            } else if (baseNativeAd instanceof AdmobMediumBannerNative.AdmobBannerAd) {
                adapterBinder.bindBanner();
            } else if (baseNativeAd instanceof MoPubCustomEventNative.MoPubStaticNativeAd) {
                adapterBinder.bindStatic(getIconOptions(), getImageOptions());
            } else if (baseNativeAd instanceof FacebookNative.FacebookStaticNativeAd) {
                String mediaViewId = StringDecoder.decode("");
                String adChoiceViewId = StringDecoder.decode("");
                adapterBinder.bindFacebook((FacebookNative.FacebookStaticNativeAd) baseNativeAd, getIconOptions(), getImageOptions(), mediaViewId, adChoiceViewId);
                // The Facebook path hands the media and ad-choice view ids and the click views to
                // MoPub's prepare and returns, so the one-argument prepare at the end is not also
                // called.
                nativeAd.prepare(nativeViewHolder.getMainView(), mediaViewId, adChoiceViewId, (List) clickViews);
                return;
            } else if (baseNativeAd instanceof GooglePlayServicesNative.GooglePlayServicesNativeAd) {
                adapterBinder.bindGoogle((GooglePlayServicesNative.GooglePlayServicesNativeAd) baseNativeAd, (List) clickViews, getIconOptions(), getImageOptions());
            } else {
                adapterBinder.bindDefault(getIconOptions(), getImageOptions());
            }
            // Every branch except the Facebook one ends here, with the main view as the only
            // argument to MoPub's prepare.
            nativeAd.prepare(nativeViewHolder.getMainView());
        }

        @Override
        public void prepare(NativeStaticViewHolder nativeViewHolder, List<? extends View> clickViews) {
            // Ad-choice handling runs after super.prepare and only for the two banner types; the
            // helper is created once on the main view and reused on later prepares.
            super.prepare(nativeViewHolder, clickViews);
            if (nativeViewHolder.getMainView() == null) {
                return;
            }
            BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
            if (baseNativeAd instanceof MopubMediumBannerNative.NativeBannerAd
                    || baseNativeAd instanceof AdmobMediumBannerNative.AdmobBannerAd) {
                if (adChoiceHelper == null) {
                    adChoiceHelper = new AdChoiceHelper(nativeViewHolder.getMainView());

                }
                if (nativeViewHolder.getAdChoiceViewGroup() != null) {
                    // Attaches only when the holder supplies an ad-choice view group, with this
                    // wrapper as the NativeAdBinder.
                    adChoiceHelper.attach(nativeViewHolder.getAdChoiceViewGroup(), this);
                }
            }
        }

        @Override
        public void fillContent(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
            BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
            // The cast throws ClassCastException for any BaseNativeAd that is not a
            // StaticNativeAd, and the star rating may be a null Double.
            StaticNativeAd staticNativeAd = (StaticNativeAd) baseNativeAd;

            String adCallToAction = staticNativeAd.getCallToAction();
            String adBody = staticNativeAd.getText();
            String adTitle = staticNativeAd.getTitle();
            String adIconUrl = staticNativeAd.getIconImageUrl();
            String adCoverImageUrl = staticNativeAd.getMainImageUrl();
            Double adStarRatingNumber = staticNativeAd.getStarRating();

            NativeAd2.ContentBuilder.INSTANCE.from(this)
                    .title(adTitle)
                    .callToAction(adCallToAction)
                    .text(adBody)
                    .iconUrl(adIconUrl)
                    .mainImageUrl(adCoverImageUrl)
                    .starRating(adStarRatingNumber)
                    .build()
                    .apply();

            // Event forwarding and platform info are set after the content has been applied.
            registerEventListener(baseNativeAd, staticNativeAd);
        }

        private void registerEventListener(BaseNativeAd baseNativeAd, StaticNativeAd staticNativeAd) {
            // MoPub's impression and click callbacks are forwarded as this wrapper's impression
            // and click notifications.
            nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    notifyImpression();
                }

                @Override
                public void onClick(View view) {
                    notifyClick();
                }
            });
            // Each known type sets a platform and image flags: the banner types get no download
            // and load as bitmap, the Google Play Services and Facebook types get download and no
            // bitmap, and MoPubStaticNativeAd gets download too but keeps its placement id unset.
            // Any other type leaves the platform and flags as they were.
            if (baseNativeAd instanceof MopubMediumBannerNative.NativeBannerAd) {
                setPlacementId(staticNativeAd.getPlacementId());
                applyAdInfo(StringDecoder.decode(""), false, true);
            } else if (baseNativeAd instanceof AdmobMediumBannerNative.AdmobBannerAd) {
                setPlacementId(staticNativeAd.getPlacementId());
                applyAdInfo(StringDecoder.decode(""), false, true);
            } else if (baseNativeAd instanceof GooglePlayServicesNative.GooglePlayServicesNativeAd) {
                setPlacementId(staticNativeAd.getPlacementId());
                applyAdInfo(StringDecoder.decode(""), true, false);
            } else if (baseNativeAd instanceof FacebookNative.FacebookStaticNativeAd) {
                setPlacementId(staticNativeAd.getPlacementId());
                applyAdInfo(StringDecoder.decode(""), true, false);
            } else if (baseNativeAd instanceof MoPubCustomEventNative.MoPubStaticNativeAd) {
                applyAdInfo(StringDecoder.decode(""), true, false);
            }
        }

        private void applyAdInfo(String platform, boolean shouldDownloadImage, boolean loadImageAsBitmap) {
            // The platform is written both to the request's ad info and to the wrapper.
            getAdRequest().getAdInfo().platform = platform;
            setPlatform(platform);
            setDownloadImage(shouldDownloadImage);
            setLoadImageAsBitmap(loadImageAsBitmap);
        }

        @Override
        protected void onDestroy() {
        }

        @Override
        public int getMediaWidth() {
            // Media width and height are 0 and isVideo is false for every ad, whatever its type.
            return 0;
        }

        @Override
        public int getMediaHeight() {
            return 0;
        }

        @Override
        public boolean isVideo() {
            return false;
        }

        @Override
        public void onRecycle() {
        }
    }
}
