/*
 * Loads one native ad from Google Mobile Ads and binds it to a host's views. loadAd reads the
 * request settings from a map and starts an AdmobNativeAd, whose requestAd registers content
 * and/or app-install load listeners, starts the SDK load and posts a timeout on a Handler. A
 * loaded ad's text and image URLs are copied into the inherited BaseNativeAd fields, the load
 * result is logged, images may be downloaded, and then the LoadListener gets onSuccess; no-fill,
 * timeout and image failures go to onFailure instead. The bind methods wrap the host views in the
 * SDK's own ad view and start impression tracking, and unbindView takes that wrapper apart again.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.nativeads.BaseNativeAd;
import org.galvalor.stark.nativeads.BaseNativeAdapter;
import org.galvalor.stark.nativeads.ErrorCode;
import org.galvalor.stark.nativeads.ImageAsset;
import org.galvalor.stark.nativeads.ImageLoader;
import org.galvalor.stark.nativeads.NativeAdPlatform;
import org.galvalor.stark.nativeads.NativeLoader;
import org.galvalor.stark.nativeads.NativeViewHolder;
import org.galvalor.stark.nativeads.RequestParams;
import org.galvalor.stark.nativeads.ViewTracker;
import org.galvalor.stark.nativeads.tracking.ImpressionTracker;
import org.galvalor.stark.stats.LoadingRegistry;
import org.galvalor.stark.stats.StatsReporter;

/**
 * Adapter entry point; each loadAd call builds a fresh AdmobNativeAd and keeps only the latest one
 * in currentAd.
 */
public class AdmobNative extends BaseNativeAdapter {

    /**
     * Reports whether the Google Mobile Ads native classes are on the classpath, so the adapter
     * can be skipped when the SDK is not linked in.
     */
    @Override
    protected boolean isSupported() {
        try {
            // Class.forName either returns a non-null Class or throws ClassNotFoundException, so
            // in practice the result is true when the class exists and false from the catch when
            // it does not.
            return Class.forName("com.google.android.gms.ads.formats.NativeAd") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Holds the ad started by the most recent loadAd; an earlier ad is simply replaced, not
     * destroyed.
     */
    private AdmobNativeAd currentAd;


    /**
     * Returns this at once in every case; the real outcome arrives later through loadListener. A
     * missing "request_paramters" key, a null RequestParams or an empty placementId each fail
     * synchronously with UNSPECIFIED and start no request.
     */
    @Override
    protected BaseNativeAdapter loadAd(Context context, LoadListener loadListener, Map map) {
        if (map.containsKey("request_paramters")) {
            RequestParams config = (RequestParams)map.get("request_paramters");
            if (config != null && !TextUtils.isEmpty(config.placementId)) {
                // These casts unbox and cast without checks, so once request parameters are
                // present the map must also hold a Float weight, a Long expire time and an
                // AdmobNativeType. A missing weight or expire time throws NullPointerException on
                // unboxing, and a value of another type throws ClassCastException.
                float weight = (Float) map.get("network_weight");
                long expireDuration = (Long) map.get("key_native_expire_time");
                AdmobNativeType type = (AdmobNativeType) map.get("admob_native_type");
                // The new ad starts its request right away; the listener is handed to it, and all
                // later callbacks come from that ad, not from this adapter.
                currentAd = new AdmobNativeAd(context, config, weight, expireDuration, type, loadListener);
                currentAd.requestAd();
            } else {
                loadListener.onFailure(ErrorCode.UNSPECIFIED);
            }
        } else {
            loadListener.onFailure(ErrorCode.UNSPECIFIED);
        }
        return this;
    }

    /**
     * One request and the ad it yields. It shares its listener, timeout Handler and
     * destroyed/timedOut flags between the SDK callbacks, the image download callbacks and the
     * timeout Runnable, and it keeps the view bindings used by the bind and unbind methods.
     */
    static final class AdmobNativeAd extends BaseNativeAd {
        final String placementId;
        RequestParams requestParams;
        final Context context;
        /**
         * Together with loadImage, decides which image URLs are downloaded before onSuccess; when
         * both are false no download runs at all.
         */
        private boolean loadLogo;
        private boolean loadImage;
        /**
         * Cleared after a failure, after the timeout and in destroy, so a later callback that
         * finds it null reports nothing to the caller.
         */
        LoadListener listener;
        AdmobNativeType adapterType;
        /**
         * Set only by the timeout Runnable; reportLoadResult reads it to log late results as
         * timeouts.
         */
        boolean timedOut;
        boolean destroyed;
        /**
         * A Handler built with no Looper argument is tied to the constructing thread's Looper, so
         * the ad must be created on a thread that has one, such as the main thread. Every path
         * that finishes the request clears all of its callbacks at once.
         */
        Handler handler = new Handler();
        /**
         * The 15-second default is always replaced in the constructor by requestParams.timeout.
         */
        long expireTime = 15 * 1000;
        /**
         * Set by whichever load listener fires; both bind methods choose the content or
         * app-install path from its runtime type.
         */
        NativeAd nativeAd;
        /**
         * Created on the first bind with that holder's mainView and reused on every later bind.
         */
        private ImpressionTracker impressionTracker;
        /**
         * Remembered by the bind methods so unbindView can empty the container it filled.
         */
        private NativeViewHolder viewHolder;
        /**
         * Reset at the start of bindNativeAdWithViews and set by matchViewId or findMatchingView
         * when any host view matches the caller's list.
         */
        private boolean viewMatched;
        private ViewTracker viewTracker;

        AdmobNativeAd(final Context context, final RequestParams requestParams, float weight, long expireDuration, AdmobNativeType type, LoadListener listener) {
            // The application context is kept, so the ad holds no reference to an Activity; every
            // SDK view and the ViewTracker are built from it.
            this.context = context.getApplicationContext();
            this.requestParams = requestParams;
            placementId = requestParams.placementId;
            loadLogo = requestParams.loadLogo;
            loadImage = requestParams.loadImage;
            // Milliseconds until the timeout Runnable posted in requestAd fires.
            expireTime = requestParams.timeout;
            adapterType = type;
            this.listener = listener;
            viewTracker = new ViewTracker(AdmobNativeAd.this.context);

            // weight and expireDuration are fields inherited from BaseNativeAd; they are only
            // stored here.
            this.weight = weight;
            this.expireDuration = expireDuration;

        }

        /**
         * Once destroyed, the load listeners return early, the pending timeout is cancelled and
         * the listener is dropped, so the caller gets no further callbacks. The LoadingRegistry
         * entry is removed under the key made of the platform tag followed by placementId.
         */
        @Override
        public void destroy() {
            destroyed = true;
            listener = null;
            handler.removeCallbacksAndMessages(null);
            LoadingRegistry.getInstance().remove(requestParams.requestTag, NativeAdPlatform.ADMOB_NATIVE.tag + placementId);
        }

        /**
         * The steps run in this order: initialize the SDK, log the request, register the load
         * listeners, start the load, and then arm the timeout. The SDK result arrives
         * asynchronously on one of the listeners registered below.
         */
        void requestAd() {
            MobileAds.initialize(context);

            StatsReporter.logRequest(context, requestParams, NativeAdPlatform.ADMOB_NATIVE.tag);

            AdLoader.Builder builder = new AdLoader.Builder(context, placementId);

            // adapterType must not be null, because a switch on a null enum throws
            // NullPointerException. CONTENT_AD registers only the content listener, INSTALL_AD
            // only the app-install listener, and any other value registers both, so either ad kind
            // is accepted.
            switch (adapterType) {
                case CONTENT_AD:
                    setupContentAdLoader(builder);
                    break;
                case INSTALL_AD:
                    setupAppInstallAdLoader(builder);
                    break;
                default:
                    setupContentAdLoader(builder);
                    setupAppInstallAdLoader(builder);
                    break;
            }
            // Registers the listener that reports SDK load failures for this request.
            builder.withAdListener(new AdListener() {
                // The SDK's own errorCode is discarded; every load failure is reported and logged
                // as NETWORK_NO_FILL. If the timeout already fired, the listener is null and only
                // the stats log runs, flagged as a timeout by reportLoadResult.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (destroyed) {
                        return;
                    }
                    // Cancels the pending timeout so it cannot report a second failure after this
                    // one.
                    handler.removeCallbacksAndMessages(null);
                    if (listener != null) {
                        listener.onFailure(ErrorCode.NETWORK_NO_FILL);
                        listener = null;
                    }
                    reportLoadResult(0, ErrorCode.NETWORK_NO_FILL);
                }
            });


            // With URLs returned for image assets, the SDK hands back image URIs instead of
            // downloading the images, which is why the load listeners read getUri() and fetch the
            // images themselves through ImageLoader.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions( new VideoOptions.Builder().build())
                    .setReturnUrlsForImageAssets(true).build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.build();
            // Starts the asynchronous load with an empty request; the result arrives on the
            // listeners registered above.
            adLoader.loadAd(new PublisherAdRequest.Builder().build());

            // Clears any earlier destroyed flag for this fresh request.
            destroyed = false;
            // Removing earlier callbacks first leaves exactly one timeout pending per request. Any
            // success or failure path that runs before expireTime removes it again.
            handler.removeCallbacksAndMessages(null);
            // Gives up on the request once the timeout has passed
            handler.postDelayed(new Runnable() {
                // The Runnable does not cancel the SDK load. A later ad still runs its load
                // listener, but because the listener is null by then the caller gets nothing, and
                // the late result is logged as a timeout.
                @Override
                public void run() {
                    timedOut = true;
                    if (listener != null) {
                        listener.onFailure(ErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, expireTime);
        }

        /**
         * Registers the callback for content ads; it and the app-install callback below share the
         * same steps and differ only in the SDK type they receive.
         */
        void setupContentAdLoader(AdLoader.Builder builder) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                // Runs when the SDK delivers a content ad. A destroyed ad ignores the result, a
                // null ad is treated as no fill, and otherwise the ad's fields are filled and
                // success is delivered, either at once or after the images are downloaded.
                @Override
                public void onContentAdLoaded(NativeContentAd x) {
                    if (destroyed) {
                        return;
                    }
                    if (x != null) {
                        // The SDK object is kept for the bind methods and is also exposed through
                        // the inherited extra field.
                        AdmobNativeAd.this.nativeAd = x;
                        NativeAd nativeAd = x;
                        platform = NativeAdPlatform.ADMOB_NATIVE;
                        // Records the load time in the inherited field; platform and requestConfig
                        // are inherited fields set from this request.
                        loadTimeMillis = System.currentTimeMillis();
                        String coverUrl = null;
                        String iconUrl = null;
                        extra = nativeAd;
                        requestConfig = requestParams;

                        List<NativeAd.Image> images = null;
                        NativeAd.Image logo = null;

                        if (nativeAd instanceof NativeContentAd) {
                            NativeContentAd contentAd = (NativeContentAd)nativeAd;
                            // The headline has its HTML converted to plain text and is stored in
                            // the inherited iconUrl field; the body goes to imageUrl.
                            // String.valueOf turns a missing headline, body or call to action into
                            // the text "null", never a null reference.
                            Spanned spanned = Html.fromHtml(String.valueOf(contentAd.getHeadline()));
                            if (spanned != null) {
                                AdmobNativeAd.this.iconUrl = spanned.toString();
                            }
                            AdmobNativeAd.this.imageUrl = String.valueOf(contentAd.getBody());
                            AdmobNativeAd.this.callToAction = String.valueOf(contentAd.getCallToAction());
                            // Adds the advertiser to the ad's extras under "advertiserForAd".
                            addExtra("advertiserForAd", String.valueOf(contentAd.getAdvertiser()));
                            images = contentAd.getImages();
                            logo = contentAd.getLogo();
                        } else {
                            NativeAppInstallAd appInstallAd = (NativeAppInstallAd)nativeAd;
                            Spanned Spanned = Html.fromHtml(String.valueOf(appInstallAd.getHeadline()));
                            if (Spanned != null) {
                                AdmobNativeAd.this.iconUrl = Spanned.toString();
                            }
                            imageUrl = String.valueOf(appInstallAd.getBody());
                            callToAction = String.valueOf(appInstallAd.getCallToAction());
                            addExtra("storeForAd", String.valueOf(appInstallAd.getStore()));

                            images = appInstallAd.getImages();
                            logo = appInstallAd.getIcon();
                            setStarRating(appInstallAd.getStarRating());
                        }

                        // Only the first image is used, and each link is checked, so an empty
                        // list, a null first entry or a missing URI leaves coverUrl null.
                        if (images != null && images.size() > 0 && images.get(0) != null && images.get(0).getUri() != null) {
                            coverUrl = images.get(0).getUri().toString();
                        }

                        // This iconUrl is the local variable declared above, which shadows the
                        // inherited field of the same name; from here on, unqualified iconUrl
                        // means the logo URL.
                        if (logo != null && logo.getUri() != null) {
                            iconUrl = logo.getUri().toString();
                        }

                        // Final copies so the image-download callback below can compare the
                        // downloaded URLs against them.
                        final String coverImageUrl = coverUrl;
                        final String logoImage = iconUrl;

                        // The load is logged as a success before any image download runs, so a
                        // later image failure does not change this logged result.
                        if (!destroyed) {
                            reportLoadResult(1, ErrorCode.RESULT_0K);
                        }

                        // With image loading disabled, or with neither loadLogo nor loadImage set,
                        // the URLs are wrapped in ImageAsset objects as they are, the timeout is
                        // cancelled, and success is delivered without downloading anything.
                        if (requestParams.isImageLoadDisabled() || (!loadLogo && !loadImage)) {
                            coverImage = new ImageAsset(iconUrl);
                            icon = new ImageAsset(coverUrl);
                            handler.removeCallbacksAndMessages(null);

                            ArrayList<BaseNativeAd> arrayList = new ArrayList<>();
                            arrayList.add(AdmobNativeAd.this);
                            if (listener != null) {
                                listener.onSuccess(arrayList);
                            }
                            return;
                        }

                        // Builds the list of URLs to download; a URL that is not downloaded is
                        // wrapped directly. Example: with loadImage true, loadLogo false, cover
                        // "a" and logo "b", the list is ["a"], "b" is wrapped at once, and the
                        // downloaded asset for "a" is assigned once it arrives.
                        List<String> list = new ArrayList<>();
                        if (loadImage && !TextUtils.isEmpty(coverUrl)) {
                            list.add(coverUrl);
                        } else {
                            icon = new ImageAsset(coverUrl);
                        }
                        if (loadLogo && !TextUtils.isEmpty(iconUrl)) {
                            list.add(iconUrl);
                        } else {
                            coverImage = new ImageAsset(iconUrl);
                        }

                        // When both URLs are empty or excluded by the flags, the list is empty and
                        // the else branch below delivers success without a download.
                        if (!list.isEmpty()) {
                            // ImageLoader answers through exactly one of the two callbacks below;
                            // the timeout stays armed until one of them runs.
                            ImageLoader.loadImages(context, list, new NativeLoader.ResultListener() {
                                @Override
                                public void onImagesLoaded(ArrayList<ImageAsset> arrayList) {
                                    // Downloaded assets are matched back by their url. Because of
                                    // the else-if, when cover and logo share a URL only the cover
                                    // match is assigned. A null or empty result is routed to
                                    // onImagesFailed with IMAGE_DOWNLOAD_FAILURE.
                                    handler.removeCallbacksAndMessages(null);
                                    if (arrayList != null && !arrayList.isEmpty()) {
                                        int size = arrayList.size();
                                        for (int i = 0; i < size; i++) {
                                            ImageAsset asset = arrayList.get(i);
                                            if (asset != null) {
                                                if (!TextUtils.isEmpty(coverImageUrl) && coverImageUrl.equals(asset.url)) {
                                                    icon = asset;
                                                } else if (!TextUtils.isEmpty(logoImage) && logoImage.equals(asset.url)) {
                                                    coverImage = asset;
                                                }
                                            }
                                        }

                                        ArrayList<BaseNativeAd> dataList = new ArrayList<>();
                                        dataList.add(AdmobNativeAd.this);
                                        // If the timeout fired or destroy ran first, the listener
                                        // is null and the downloaded images are kept but not
                                        // reported. The image stats are logged only while the ad
                                        // is not destroyed.
                                        if (listener != null)
                                            listener.onSuccess(dataList);

                                        if (!destroyed) {
                                            StatsReporter.logImageResult(context, requestParams, "", NativeAdPlatform.ADMOB_NATIVE.tag, ErrorCode.RESULT_0K);
                                        }
                                    } else {
                                        onImagesFailed(ErrorCode.IMAGE_DOWNLOAD_FAILURE);
                                    }
                                }

                                // Runs when ImageLoader reports a failure, and also when
                                // onImagesLoaded gets a null or empty list.
                                @Override
                                public void onImagesFailed(ErrorCode errorCode) {
                                    // The caller gets onFailure even though the ad itself loaded
                                    // and was already logged as a success; the download error is
                                    // logged separately.
                                    handler.removeCallbacksAndMessages(null);
                                    if (listener != null) {
                                        listener.onFailure(errorCode);
                                    }
                                    if (!destroyed) {
                                        StatsReporter.logImageResult(context, requestParams, "", NativeAdPlatform.ADMOB_NATIVE.tag, errorCode);
                                    }
                                }
                            });
                        } else {
                            // The same direct-wrap success path as above, for the case where
                            // nothing needed downloading.
                            coverImage = new ImageAsset(iconUrl);
                            icon = new ImageAsset(coverUrl);
                            handler.removeCallbacksAndMessages(null);

                            ArrayList<BaseNativeAd> arrayList = new ArrayList<>();
                            arrayList.add(AdmobNativeAd.this);
                            if (listener != null) {
                                listener.onSuccess(arrayList);
                            }
                        }
                    } else {
                        // A null ad from the SDK takes the same path as a load failure: cancel the
                        // timeout, report no fill once, and log it.
                        handler.removeCallbacksAndMessages(null);
                        if (listener != null) {
                            listener.onFailure(ErrorCode.NETWORK_NO_FILL);
                            listener = null;
                        }
                        reportLoadResult(0, ErrorCode.NETWORK_NO_FILL);
                    }
                }
            });
        }

        /**
         * Registers the callback for app-install ads; its steps match the content callback above.
         */
        void setupAppInstallAdLoader(AdLoader.Builder builder) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                // Runs when the SDK delivers an app-install ad, filling the ad's fields from it in
                // the same way the content callback does.
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd x) {
                    if (destroyed) {
                        return;
                    }
                    if (x != null) {
                        AdmobNativeAd.this.nativeAd = x;
                        NativeAd nativeAd = x;
                        platform = NativeAdPlatform.ADMOB_NATIVE;
                        loadTimeMillis = System.currentTimeMillis();
                        String coverUrl = null;
                        String iconUrl = null;
                        extra = nativeAd;
                        requestConfig = requestParams;

                        List<NativeAd.Image> images = null;
                        NativeAd.Image logo = null;

                        if (nativeAd instanceof NativeContentAd) {
                            NativeContentAd contentAd = (NativeContentAd) nativeAd;
                            Spanned spanned = Html.fromHtml(String.valueOf(contentAd.getHeadline()));
                            if (spanned != null) {
                                AdmobNativeAd.this.iconUrl = spanned.toString();
                            }
                            AdmobNativeAd.this.imageUrl = String.valueOf(contentAd.getBody());
                            AdmobNativeAd.this.callToAction = String.valueOf(contentAd.getCallToAction());
                            addExtra("advertiserForAd", String.valueOf(contentAd.getAdvertiser()));
                            images = contentAd.getImages();
                            logo = contentAd.getLogo();
                        } else {
                            // For an app-install ad, the store goes into the extras under
                            // "storeForAd", the app icon is used as the logo image, and the star
                            // rating is copied onto the ad.
                            NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                            Spanned Spanned = Html.fromHtml(String.valueOf(appInstallAd.getHeadline()));
                            if (Spanned != null) {
                                AdmobNativeAd.this.iconUrl = Spanned.toString();
                            }
                            imageUrl = String.valueOf(appInstallAd.getBody());
                            callToAction = String.valueOf(appInstallAd.getCallToAction());
                            addExtra("storeForAd", String.valueOf(appInstallAd.getStore()));

                            images = appInstallAd.getImages();
                            logo = appInstallAd.getIcon();
                            setStarRating(appInstallAd.getStarRating());
                        }

                        // Cover and logo URLs are chosen with the same null checks as in the
                        // content callback.
                        if (images != null && images.size() > 0 && images.get(0) != null && images.get(0).getUri() != null) {
                            coverUrl = images.get(0).getUri().toString();
                        }

                        if (logo != null && logo.getUri() != null) {
                            iconUrl = logo.getUri().toString();
                        }

                        final String coverImageUrl = coverUrl;
                        final String logoImage = iconUrl;

                        if (!destroyed) {
                            reportLoadResult(1, ErrorCode.RESULT_0K);
                        }

                        // Here too, disabled image loading or no image flags deliver success at
                        // once, without a download.
                        if (requestParams.isImageLoadDisabled() || (!loadLogo && !loadImage)) {
                            coverImage = new ImageAsset(iconUrl);
                            icon = new ImageAsset(coverUrl);
                            handler.removeCallbacksAndMessages(null);

                            ArrayList<BaseNativeAd> arrayList = new ArrayList<>();
                            arrayList.add(AdmobNativeAd.this);
                            if (listener != null) {
                                listener.onSuccess(arrayList);
                            }
                            return;
                        }

                        // The URLs to download are chosen by the same flag rules as in the content
                        // callback.
                        List<String> list = new ArrayList<>();
                        if (loadImage && !TextUtils.isEmpty(coverUrl)) {
                            list.add(coverUrl);
                        } else {
                            icon = new ImageAsset(coverUrl);
                        }
                        if (loadLogo && !TextUtils.isEmpty(iconUrl)) {
                            list.add(iconUrl);
                        } else {
                            coverImage = new ImageAsset(iconUrl);
                        }

                        if (!list.isEmpty()) {
                            ImageLoader.loadImages(context, list, new NativeLoader.ResultListener() {
                                @Override
                                public void onImagesLoaded(ArrayList<ImageAsset> arrayList) {
                                    // Downloaded assets are matched back by url as in the content
                                    // callback, and an empty result becomes a download failure.
                                    handler.removeCallbacksAndMessages(null);
                                    if (arrayList != null && !arrayList.isEmpty()) {
                                        int size = arrayList.size();
                                        for (int i = 0; i < size; i++) {
                                            ImageAsset asset = arrayList.get(i);
                                            if (asset != null) {
                                                if (!TextUtils.isEmpty(coverImageUrl) && coverImageUrl.equals(asset.url)) {
                                                    icon = asset;
                                                } else if (!TextUtils.isEmpty(logoImage) && logoImage.equals(asset.url)) {
                                                    coverImage = asset;
                                                }
                                            }
                                        }

                                        ArrayList<BaseNativeAd> dataList = new ArrayList<>();
                                        dataList.add(AdmobNativeAd.this);
                                        if (listener != null)
                                            listener.onSuccess(dataList);

                                        if (!destroyed) {
                                            StatsReporter.logImageResult(context, requestParams, "", NativeAdPlatform.ADMOB_NATIVE.tag, ErrorCode.RESULT_0K);
                                        }
                                    } else {
                                        onImagesFailed(ErrorCode.IMAGE_DOWNLOAD_FAILURE);
                                    }
                                }

                                @Override
                                public void onImagesFailed(ErrorCode errorCode) {
                                    handler.removeCallbacksAndMessages(null);
                                    if (listener != null) {
                                        listener.onFailure(errorCode);
                                    }
                                    if (!destroyed) {
                                        StatsReporter.logImageResult(context, requestParams, "", NativeAdPlatform.ADMOB_NATIVE.tag, errorCode);
                                    }
                                }
                            });
                        } else {
                            coverImage = new ImageAsset(iconUrl);
                            icon = new ImageAsset(coverUrl);
                            handler.removeCallbacksAndMessages(null);

                            ArrayList<BaseNativeAd> arrayList = new ArrayList<>();
                            arrayList.add(AdmobNativeAd.this);
                            if (listener != null) {
                                listener.onSuccess(arrayList);
                            }
                        }
                    } else {
                        // A null app-install ad is reported as no fill, just like a null content
                        // ad.
                        handler.removeCallbacksAndMessages(null);
                        if (listener != null) {
                            listener.onFailure(ErrorCode.NETWORK_NO_FILL);
                            listener = null;
                        }
                        reportLoadResult(0, ErrorCode.NETWORK_NO_FILL);
                    }
                }
            });
        }

        /**
         * Undoes a bind: stops impression tracking, hands the view to viewTracker, and empties the
         * container the bind filled. viewHolder is cleared, so a second call skips the container
         * step.
         */
        @Override
        public void unbindView(View view) {
            super.unbindView(view);
            if (impressionTracker != null) {
                impressionTracker.clear();
            }
            if (viewTracker != null) {
                viewTracker.trackView(view);
            }
            if (viewHolder != null) {
                if (viewHolder.adContainer != null && (viewHolder.adContainer instanceof ViewGroup)) {
                    ViewGroup adView = viewHolder.adContainer;
                    if (adView.getChildCount() > 0) {
                        View child = adView.getChildAt(0);
                        // The SDK wrapper is emptied first, so the host's views it held are
                        // detached from it before the container drops the wrapper itself.
                        if (child != null && child instanceof NativeAdView) {
                            ((NativeAdView) child).removeAllViews();
                        }
                        adView.removeAllViews();
                    }
                }
                viewHolder = null;
            }
        }

        /**
         * Wraps the holder's views in a new SDK ad view of the matching kind, registers every
         * asset view, puts the wrapper into adContainer, and then starts impression tracking. Any
         * exception is caught and discarded, so the caller gets no signal when binding stops
         * partway.
         */
        @Override
        public void bindNativeAd(NativeViewHolder holder) {
            try {
                if (viewTracker != null && holder.mainView != null) {
                    viewTracker.trackView(holder.mainView);
                }
                // Stored before binding so unbindView can clean up even if a later step throws.
                viewHolder = holder;
                if (nativeAd instanceof NativeContentAd) {
                    // The SDK view is built from the application context kept by this ad, not from
                    // the holder's context.
                    NativeContentAdView contentAdView = new NativeContentAdView(context);
                    bindContentAdViews(holder, contentAdView);
                    // With a media container, a new ImageView that fills the container is built
                    // and registered as the image asset; the icon asset, if any, is displayed in
                    // it. Without one, the host's mainImageView is registered instead.
                    if (holder.mediaContainer != null) {
                        holder.mediaContainer.removeAllViews();
                        ImageView image = new ImageView(holder.mediaContainer.getContext());
                        contentAdView.setImageView(image);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        holder.mediaContainer.addView(image);
                        if (icon != null) {
                            ImageLoader.displayImage(icon, image);
                        }
                    } else {
                        contentAdView.setImageView(holder.mainImageView);
                    }
                    // Attaches the ad to the wrapper after all asset views have been registered on
                    // it.
                    contentAdView.setNativeAd(nativeAd);

                    // adContainer is emptied so the wrapper becomes its only child, which
                    // unbindView relies on when it reads child 0.
                    if (holder.adContainer != null && (holder.adContainer instanceof ViewGroup)) {
                        ViewGroup adView = holder.adContainer;
                        adView.removeAllViews();
                        contentAdView.setClickable(false);
                        adView.addView(contentAdView);
                    }
                } else {
                    // Reached for app-install ads. If nativeAd is still null because nothing has
                    // loaded, the cast below throws NullPointerException and the outer catch ends
                    // the bind.
                    NativeAppInstallAdView installAdView = new NativeAppInstallAdView(context);
                    bindAppInstallAdViews(holder, installAdView);
                    if (holder.mediaContainer != null) {
                        holder.mediaContainer.removeAllViews();
                        // Video ads get a MediaView in the media container; other ads get an
                        // ImageView that shows the icon asset, in the same way as content ads.
                        if (((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                            MediaView mediaView = new MediaView(context);
                            mediaView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                            holder.mediaContainer.addView(mediaView);
                            installAdView.setMediaView(mediaView);
                        } else {
                            ImageView image = new ImageView(holder.mediaContainer.getContext());
                            installAdView.setImageView(image);
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            image.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                            holder.mediaContainer.addView(image);
                            if (icon != null) {
                                ImageLoader.displayImage(icon, image);
                            }
                        }
                    } else {
                        // Without a media container, mainImageView becomes the image asset even
                        // for a video ad.
                        installAdView.setImageView(holder.mainImageView);
                    }
                    installAdView.setNativeAd(nativeAd);
                    if (holder.adContainer != null && (holder.adContainer instanceof ViewGroup)) {
                        ViewGroup adView = holder.adContainer;
                        adView.removeAllViews();
                        installAdView.setClickable(false);
                        adView.addView(installAdView);
                    }
                }

                // The tracker keeps the mainView of the first bind. The tracked view is the media
                // container for video ads, otherwise mainImageView, and titleView when there is no
                // main image.
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(holder.mainView);
                }
                if (holder.mediaContainer != null && nativeAd instanceof NativeAppInstallAd && ((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                    impressionTracker.track(holder.mediaContainer, this);
                } else if (holder.mainImageView != null) {
                    impressionTracker.track(holder.mainImageView, this);
                } else {
                    impressionTracker.track(holder.titleView, this);
                }
            } catch (Exception e) {}
        }

        /**
         * Like bindNativeAd, but only host views whose ids appear in the list are registered with
         * the SDK as asset views. A null or empty list registers them all, and if no id matches at
         * all, the fallback below registers them all too.
         */
        @Override
        public void bindNativeAdWithViews(NativeViewHolder holder, List<View> list) {
            try {
                if (viewTracker != null && holder.mainView != null) {
                    viewTracker.trackView(holder.mainView);
                }
                viewHolder = holder;
                // Must be reset here, because the matchers only ever set it to true.
                viewMatched = false;
                if (nativeAd instanceof NativeContentAd) {
                    NativeContentAdView contentAdView = new NativeContentAdView(context);
                    // With an empty list, viewMatched stays false, so the fallback below also runs
                    // and registers the same views a second time.
                    if (!hasViews(list)) {
                        bindContentAdViews(holder, contentAdView);
                    } else {
                        // Each asset view is registered only when its id appears in the list.
                        // Example: a list holding only the body and call-to-action views registers
                        // those two, and the headline and logo stay unregistered.
                        if (findMatchingView(holder.titleView, list)) {
                            contentAdView.setHeadlineView(holder.titleView);
                        }
                        if (findMatchingView(holder.textView, list)) {
                            contentAdView.setBodyView(holder.textView);
                        }
                        if (findMatchingView(holder.callToActionView, list)) {
                            contentAdView.setCallToActionView(holder.callToActionView);
                        }
                        if (findMatchingView(holder.iconImageView, list)) {
                            contentAdView.setLogoView(holder.iconImageView);
                        }
                    }
                    if (holder.mediaContainer != null) {
                        holder.mediaContainer.removeAllViews();
                        ImageView image = new ImageView(holder.mediaContainer.getContext());
                        // The ImageView is always added and shown, but it is registered as the
                        // image asset only when the list is empty or the media container's own id
                        // is listed; matchViewId is used here so a ViewGroup entry can match the
                        // container.
                        if (!hasViews(list) || matchViewId(holder.mediaContainer, list)) {
                            contentAdView.setImageView(image);
                        }
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        holder.mediaContainer.addView(image);
                        if (icon != null) {
                            ImageLoader.displayImage(icon, image);
                        }
                    } else if (!hasViews(list) || findMatchingView(holder.mainImageView, list)) {
                        // Without a media container, mainImageView is registered when the list is
                        // empty or mainImageView is listed.
                        contentAdView.setImageView(holder.mainImageView);
                    }

                    // Nothing from the list matched: fall back to binding all views
                    if (!viewMatched) {
                        // The image asset is the first child of the media container, which is the
                        // ImageView added above, or mainImageView when there is no container.
                        bindContentAdViews(holder, contentAdView);
                        if (holder.mediaContainer != null) {
                            if (holder.mediaContainer.getChildCount() > 0) {
                                contentAdView.setImageView(holder.mediaContainer.getChildAt(0));
                            }
                        } else {
                            contentAdView.setImageView(holder.mainImageView);
                        }
                    }

                    if (holder.adContainer != null && (holder.adContainer instanceof ViewGroup)) {
                        ViewGroup adView = holder.adContainer;
                        adView.removeAllViews();
                        contentAdView.setClickable(false);
                        adView.addView(contentAdView);
                    }
                    // Here the ad is attached after the wrapper has been placed in the container,
                    // with whatever asset views were registered above.
                    contentAdView.setNativeAd(nativeAd);
                } else {
                    NativeAppInstallAdView installAdView = new NativeAppInstallAdView(context);
                    // App-install ads follow the same matching rules, with the icon view
                    // registered through setIconView.
                    if (!hasViews(list)) {
                        bindAppInstallAdViews(holder, installAdView);
                    } else {
                        if (findMatchingView(holder.titleView, list)) {
                            installAdView.setHeadlineView(holder.titleView);
                        }
                        if (findMatchingView(holder.textView, list)) {
                            installAdView.setBodyView(holder.textView);
                        }
                        if (findMatchingView(holder.callToActionView, list)) {
                            installAdView.setCallToActionView(holder.callToActionView);
                        }
                        if (findMatchingView(holder.iconImageView, list)) {
                            installAdView.setIconView(holder.iconImageView);
                        }
                    }
                    if (holder.mediaContainer != null) {
                        holder.mediaContainer.removeAllViews();
                        // A video ad gets a MediaView, which is always registered whatever the
                        // list holds; only the ImageView for non-video ads depends on a match.
                        if (((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                            MediaView mediaView = new MediaView(context);
                            mediaView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                            holder.mediaContainer.addView(mediaView);
                            installAdView.setMediaView(mediaView);
                        } else {
                            ImageView image = new ImageView(holder.mediaContainer.getContext());
                            if (!hasViews(list) || matchViewId(holder.mediaContainer, list)) {
                                installAdView.setImageView(image);
                            }
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            image.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                            holder.mediaContainer.addView(image);
                            if (icon != null) {
                                ImageLoader.displayImage(icon, image);
                            }
                        }
                    } else if (!hasViews(list) || findMatchingView(holder.mainImageView, list)) {
                        installAdView.setImageView(holder.mainImageView);
                    }
                    // Nothing from the list matched: fall back to binding all views
                    if (!viewMatched) {
                        // The fallback registers mainImageView as the image asset when there is no
                        // container or the ad has video; otherwise it uses the ImageView child of
                        // the container.
                        bindAppInstallAdViews(holder, installAdView);
                        if (holder.mediaContainer == null || ((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                            installAdView.setImageView(holder.mainImageView);
                        } else {
                            if (holder.mediaContainer.getChildCount() > 0) {
                                installAdView.setImageView(holder.mediaContainer.getChildAt(0));
                            }
                        }
                    }

                    if (holder.adContainer != null && (holder.adContainer instanceof ViewGroup)) {
                        ViewGroup adView = holder.adContainer;
                        adView.removeAllViews();
                        installAdView.setClickable(false);
                        adView.addView(installAdView);
                    }
                    installAdView.setNativeAd(nativeAd);
                }
                // Impression tracking is chosen with the same rules as in bindNativeAd.
                if (impressionTracker == null) {
                    impressionTracker = new ImpressionTracker(holder.mainView);
                }
                if (holder.mediaContainer != null && nativeAd instanceof NativeAppInstallAd && ((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                    impressionTracker.track(holder.mediaContainer, this);
                } else if (holder.mainImageView != null) {
                    impressionTracker.track(holder.mainImageView, this);
                } else {
                    impressionTracker.track(holder.titleView, this);
                }
            } catch (Exception e) {}
        }

        /**
         * Registers all four text and logo views of the holder on a content ad view.
         */
        private static void bindContentAdViews(NativeViewHolder holder, NativeContentAdView contentAdView) {
            contentAdView.setHeadlineView(holder.titleView);
            contentAdView.setBodyView(holder.textView);
            contentAdView.setCallToActionView(holder.callToActionView);
            contentAdView.setLogoView(holder.iconImageView);
        }

        /**
         * Same as above for app-install views, where the holder's icon view becomes the app icon
         * asset.
         */
        private static void bindAppInstallAdViews(NativeViewHolder holder, NativeAppInstallAdView installAdView) {
            installAdView.setHeadlineView(holder.titleView);
            installAdView.setBodyView(holder.textView);
            installAdView.setCallToActionView(holder.callToActionView);
            installAdView.setIconView(holder.iconImageView);
        }

        /**
         * A null list counts as empty, so both bind paths treat a null list as "register
         * everything".
         */
        private static boolean hasViews(List<View> views) {
            return views != null && views.size() > 0;
        }

        /**
         * Returns true on the first list entry whose id equals root's id, and marks that a match
         * happened. A null root never matches. Views without an id all share View.NO_ID, so such a
         * root matches any listed view that also has no id.
         */
        private boolean matchViewId(View root, List<View> views) {
            if (root != null) {
                for (View view : views) {
                    if (root.getId() == view.getId()) {
                        if (!viewMatched) {
                            viewMatched = true;
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        }


        // Like matchViewId, but view groups in the list never match
        private boolean findMatchingView(View root, List<View> views) {
            // A null root never matches. A null entry in the list throws NullPointerException,
            // which the calling bind method's catch absorbs.
            if (root != null) {
                for (View view : views) {
                    if (view instanceof ViewGroup) {
                        continue;
                    }
                    if (root.getId() == view.getId()) {
                        if (!viewMatched) {
                            viewMatched = true;
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        /**
         * Notifies the ad's click listeners through the base class and then logs the click.
         */
        @Override
        public void onAdClicked() {
            notifyAdClicked();
            StatsReporter.logClick(context, requestParams, "", NativeAdPlatform.ADMOB_NATIVE.tag);
        }

        @Override
        public void onImpression() {
            // Logs an impression each time it is called; nothing here guards against logging the
            // same impression twice.
            StatsReporter.logImpression(context, requestParams, "", NativeAdPlatform.ADMOB_NATIVE.tag);
        }

        // After a timeout the result is reported as a timeout, carrying the original error
        void reportLoadResult(int tag, ErrorCode errorCode) {
            // tag is 1 for a loaded ad and 0 for a failure, as passed by the callers. Example: an
            // ad that arrives after the timeout logs NETWORK_TIMEOUT with RESULT_0K's description
            // as the detail.
            if (timedOut) {
                StatsReporter.logLoadResult(context, requestParams, NativeAdPlatform.ADMOB_NATIVE.tag, tag, ErrorCode.NETWORK_TIMEOUT, errorCode.description);
            } else {
                // Before a timeout, the given error code is logged as it is, with no extra detail.
                StatsReporter.logLoadResult(context, requestParams, NativeAdPlatform.ADMOB_NATIVE.tag, tag, errorCode, null);
            }
        }
    }
}
