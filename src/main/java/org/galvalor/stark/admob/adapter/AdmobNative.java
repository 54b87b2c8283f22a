/*
 * Loads an AdMob unified native ad and exposes it through the SDK's NativeAd2 model. loadAd casts
 * the request and listener and starts a UnifiedNativeLoader, which builds an AdLoader with a load
 * listener, an AdListener for clicks, impressions, opens and leaving the app, and video and image
 * options, then sends a PublisherAdRequest. A loaded ad goes to notifySuccess, and createNativeAd
 * wraps it in a UnifiedNativeAdWrapper that the loader keeps so later callbacks can reach it. When
 * prepared, the wrapper moves the app's ad layout into a UnifiedNativeAdView, registers the asset
 * views chosen from the clickable views and attaches the ad. fillContent copies the headline,
 * body, call to action and image URLs into the SDK's content.
 */
package org.galvalor.stark.admob.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.flashlight.StringDecoder;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.galvalor.stark.admob.registry.AdmobAdapterEntry;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AdAssetType;
import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.natives.NativeAdListener2;
import org.galvalor.stark.core.natives.NativeAdLoader;
import org.galvalor.stark.core.natives.NativeAdRequest;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.registry.AdapterRegistry;
import org.galvalor.stark.openapi.AdOptions;
import org.galvalor.stark.openapi.AdSdkUtils;
import org.galvalor.stark.openapi.NativeMediaView;

public class AdmobNative extends BaseCustomNetWork {
    private static final String TAG = StringDecoder.decode("");

    @Override
    public void loadAd(Context context, AdRequestParams adRequestParams, AdLoadListener listener) throws JSONException {
        requestAd(context, (NativeAdRequest) adRequestParams, (NativeAdListener2) listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Registers AdmobAdapterEntry in the shared static adapter map; calling init again puts
        // the same class under the same key.
        AdapterRegistry.adapters.put(StringDecoder.decode(""), AdmobAdapterEntry.class);
    }

    @Override
    public void destroy() {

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
        // True only if the class lookup succeeds; any Throwable leaves it false.
        boolean support = false;
        try {
            Class ad = Class.forName(StringDecoder.decode(""));
            if (ad != null) {
                support = true;
            }
        } catch (Throwable e) {
        }

        return support;
    }


    public void requestAd(final Context context, final NativeAdRequest adConfig, final NativeAdListener2 listener) throws JSONException {
        // Unlike the banner path, the caller's context is kept and used for both the AdLoader and
        // the wrapper.
        UnifiedNativeLoader unifiedNativeLoader = new UnifiedNativeLoader(context, adConfig, listener);
        unifiedNativeLoader.load();
    }


    static class UnifiedNativeLoader extends NativeAdLoader<UnifiedNativeAd> {

        /**
         * Set once an open is reported under a reporting click mode and never cleared, so every
         * later leave-application event on this loader is reported as leaving rather than as a
         * click.
         */
        private boolean openedExternally;
        private AdmobLoadMode loadMode = AdmobLoadMode.DEFAULT;
        /**
         * Kept for the click mode read in onAdOpened and the start-muted flag read in onLoad.
         */
        private NativeAdRequest adConfig;
        /**
         * Created by createNativeAd; callbacks that arrive before it exists are dropped.
         */
        private UnifiedNativeAdWrapper wrapper;
        private Context adContext;

        public UnifiedNativeLoader(Context context, NativeAdRequest adConfig, NativeAdListener2 listener) {
            super(context, adConfig, listener);
            this.adConfig = adConfig;
            this.adContext = context;
        }

        @Override
        public void onLoad() {
            AdLoader.Builder adLoader = new AdLoader.Builder(adContext, getPlacementId());
            adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                    // Success is reported from this listener, not from onAdLoaded below, and a
                    // null ad is treated as no fill.
                    if (unifiedNativeAd != null) {
                        notifySuccess(unifiedNativeAd);
                    } else {
                        AdErrorCode s = AdErrorCode.NO_FILL;
                        notifyFailure(s);
                    }
                }
            });
            adLoader.withAdListener(new AdListener() {
                // Left empty because the loaded ad is already reported by the unified-native
                // listener above.
                @Override
                public void onAdLoaded() {


                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (wrapper != null) {
                        wrapper.recordClick();
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    if (wrapper != null) {
                        wrapper.recordImpression();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {

                    AdErrorCode adErrorCode;
                    // Same mapping as the banner adapter: the four known AdMob codes map one to
                    // one, and any other code becomes UNSPECIFIED.
                    switch (i) {

                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            adErrorCode = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            adErrorCode = AdErrorCode.INVALID_REQUEST;
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            adErrorCode = AdErrorCode.NETWORK_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            adErrorCode = AdErrorCode.NO_FILL;
                            break;
                        default:
                            adErrorCode = AdErrorCode.UNSPECIFIED;
                            break;
                    }

                    notifyFailure(adErrorCode);
                }

                @Override
                public void onAdOpened() {
                    // With no click mode set, opens are ignored and onAdLeftApplication counts
                    // leaving as a click.
                    if (adConfig.clickMode == null) {
                        return;
                    }
                    // Example: with REPORT_OPEN, an open sets openedExternally and notifies the
                    // wrapper, so the next leave event calls notifyLeftApplication instead of
                    // recordClick. Any other mode does nothing here, and with no wrapper yet the
                    // flag stays unset.
                    if (adConfig.clickMode == AdOptions.ClickMode.REPORT_OPEN || adConfig.clickMode == AdOptions.ClickMode.REPORT_OPEN_ONLY) {
                        if (wrapper != null) {
                            openedExternally = true;
                            wrapper.notifyOpened();
                        }
                    }

                }

                @Override
                public void onAdLeftApplication() {

                    // Once the open was reported, leaving the app is not counted as a click
                    if (!openedExternally) {
                        if (wrapper != null) {
                            wrapper.recordClick();
                        }
                    } else {
                        if (wrapper != null) {
                            wrapper.notifyLeftApplication();
                        }
                    }
                }

            });
            // startMuted from the request decides whether video assets begin muted; with URL-only
            // image assets turned off, the SDK loads images itself, while fillContent still reads
            // their URIs.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(adConfig.startMuted).build();
            NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setReturnUrlsForImageAssets(false)
                    .build();
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

            adLoader.withNativeAdOptions(nativeAdOptions);


            AdLoader adLoaderRequest = adLoader.build();
            // The extras have to reach the builder before builder.build() below; outside test mode
            // one string extra is attached for the AdMob adapter.
            if (!AdSdkUtils.isTestMode()) {
                Bundle extras = new Bundle();
                extras.putString(StringDecoder.decode(""), StringDecoder.decode(""));
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            // The AdLoader was built with both listeners already attached, so the results of this
            // call reach them.
            adLoaderRequest.loadAd(builder.build());
        }

        @Override
        public NativeAd2<UnifiedNativeAd> createNativeAd(UnifiedNativeAd unifiedNativeAd) {
            // Uses the loader's stored context; a new wrapper replaces any earlier one.
            wrapper = new UnifiedNativeAdWrapper(adContext, this, unifiedNativeAd);
            return wrapper;
        }

        @Override
        public String parseConfig(String code) throws JSONException {

            return super.parseConfig(code);
        }

        @Override
        public void onRelease() {

        }

        @Override
        public boolean interceptError(AdErrorCode adErrorCode) {
            return false;
        }
    }

    static class UnifiedNativeAdWrapper extends NativeAd2<UnifiedNativeAd> {

        private UnifiedNativeAd nativeAd;
        /**
         * Set when prepared with no clickable views, which makes bindAssetViews register all four
         * asset views.
         */
        private boolean assetsEmpty = false;
        /**
         * Asset types found among the clickable views; it stays null when the element map is empty
         * or collectAssets never ran.
         */
        private HashSet<AdAssetType> enabledAssets;

        public UnifiedNativeAdWrapper(Context context, NativeAdLoader<UnifiedNativeAd> loader, UnifiedNativeAd nativeAd) {
            super(context, loader, nativeAd);
            this.nativeAd = nativeAd;
        }

        @Override
        protected void onPrepare(@NonNull NativeStaticViewHolder holder, @NonNull List<? extends View> clickViews) {
            try {
                // A null or empty click list skips filtering and marks the assets as empty.
                if (clickViews != null && !clickViews.isEmpty()) {
                    collectAssets(holder.getAdElementViewMap(), (List<View>) clickViews);
                } else {
                    assetsEmpty = true;
                }
                View mainView = holder.getMainView();
                if (mainView != null && mainView instanceof ViewGroup) {
                    // Wrap the ad layout in a UnifiedNativeAdView so AdMob can track it
                    ViewGroup viewGroup = ((ViewGroup) mainView);
                    // Only the first child of the main view is wrapped; any other children stay
                    // where they are.
                    View outView = viewGroup.getChildAt(0);
                    UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(getAdContext());
                    // The wrapper fills the parent's width and takes its height from the moved
                    // layout.
                    unifiedNativeAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    // The layout leaves its parent before it is added to the new wrapper, since a
                    // view that still has a parent cannot be added elsewhere.
                    viewGroup.removeView(outView);
                    outView.setTag(StringDecoder.decode(""));
                    unifiedNativeAdView.setTag(StringDecoder.decode(""));
                    unifiedNativeAdView.addView(outView);
                    viewGroup.addView(unifiedNativeAdView);
                    // A new MediaView is handed to the holder's media view to place and is then
                    // registered with the ad view.
                    if (holder.getMediaView() != null) {
                        MediaView mediaView = new MediaView(getAdContext());
                        mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        holder.getMediaView().fillMediaView(mediaView, holder, null);
                        unifiedNativeAdView.setMediaView(mediaView);

                    }
                    if (holder.getAdIconView() != null) {
                        holder.getAdIconView().fillMedia(holder, getIconImage());
                    }

                    // Asset views are registered before setNativeAd, which attaches the ad to the
                    // views already set.
                    bindAssetViews(holder, unifiedNativeAdView);
                    unifiedNativeAdView.setNativeAd(nativeAd);
                }
            } catch (Exception e) {

            }
        }

        /**
         * With no asset filter, all four views (headline, body, call to action and icon) are
         * registered; otherwise only the enabled types are. Example: clickable views mapped to
         * TITLE and CALL_TO_ACTION register only the headline and call-to-action views.
         */
        private void bindAssetViews(@NonNull NativeStaticViewHolder holder, UnifiedNativeAdView unifiedNativeAdView) {
            if (assetsEmpty || enabledAssets == null || enabledAssets.isEmpty()) {
                unifiedNativeAdView.setHeadlineView(holder.getTitleView());
                unifiedNativeAdView.setBodyView(holder.getTextView());
                unifiedNativeAdView.setCallToActionView(holder.getCallToActionView());
                unifiedNativeAdView.setIconView(holder.getAdIconView());
                return;
            }

            if (enabledAssets.contains(AdAssetType.TITLE)) {
                unifiedNativeAdView.setHeadlineView(holder.getTitleView());
            }
            if (enabledAssets.contains(AdAssetType.TEXT)) {
                unifiedNativeAdView.setBodyView(holder.getTextView());
            }
            if (enabledAssets.contains(AdAssetType.CALL_TO_ACTION)) {
                unifiedNativeAdView.setCallToActionView(holder.getCallToActionView());
            }
            if (enabledAssets.contains(AdAssetType.ICON)) {
                unifiedNativeAdView.setIconView(holder.getAdIconView());
            }
        }

        /**
         * Looks up each clickable view's id in the element map and collects its asset type.
         * NativeMediaView is checked before the ViewGroup branch, so it is still looked up, while
         * any other ViewGroup is skipped. An empty map returns false without creating the set, and
         * bindAssetViews checks the set directly rather than this result.
         */
        private boolean collectAssets(HashMap<Integer, NativeStaticViewHolder.AdElements.AdElement> adElementViewMap, List<View> clickableViews) {
            if (adElementViewMap.isEmpty()) {
                return false;
            }
            enabledAssets = new HashSet<>();
            for (View v : clickableViews) {
                if (v instanceof NativeMediaView) {
                    NativeStaticViewHolder.AdElements.AdElement element = adElementViewMap.get(v.getId());
                    if (element != null) {
                        enabledAssets.add(element.getType());
                    }
                } else if (v instanceof ViewGroup) {
                } else {
                    NativeStaticViewHolder.AdElements.AdElement element = adElementViewMap.get(v.getId());
                    if (element != null) {
                        AdAssetType assetType = element.getType();
                        enabledAssets.add(assetType);
                    }
                }
            }
            return !enabledAssets.isEmpty();
        }

        @Override
        protected void onDestroy() {
            // Destruction is posted to the main thread and runs about 100 ms later; the field is
            // read again when the task runs.
            if (nativeAd != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                    }
                }, 100);
            }
        }

        @Override
        public void fillContent(UnifiedNativeAd unifiedNativeAd) {
            String callToAction = "";
            try {
                // A missing call to action becomes an empty string, and any exception here is
                // swallowed and also leaves it empty.
                callToAction = Objects.toString(unifiedNativeAd.getCallToAction(), "");
            } catch (Exception e) {

            }
            // String.valueOf turns a null body into the text "null".
            String desc = String.valueOf(unifiedNativeAd.getBody());
            String title = unifiedNativeAd.getHeadline().toString();

            List<NativeAd.Image> images = unifiedNativeAd.getImages();
            NativeAd.Image icon = unifiedNativeAd.getIcon();


            String imageUrl = null;
            // Only the first image is used, and only if it and its URI are non-null; otherwise the
            // main image URL stays null.
            if (images != null && images.size() > 0
                    && images.get(0) != null && images.get(0).getUri() != null) {
                imageUrl = images.get(0).getUri().toString();
            }

            String iconUrl = null;
            // The icon URL stays null when there is no icon or the icon has no URI.
            if (icon != null && icon.getUri() != null) {
                iconUrl = icon.getUri().toString();
            }

            // Marks the content as native and not banner, the reverse of the banner adapter's
            // flags.
            NativeAd2.ContentBuilder.Companion.of(this).setTitle(title).setCallToAction(callToAction).setText(desc).setIconImageUrl(iconUrl).setMainImageUrl(imageUrl).setBanner(false).setNative(true).build();
        }
    }
}
