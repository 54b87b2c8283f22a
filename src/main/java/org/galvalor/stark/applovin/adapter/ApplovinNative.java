/*
 * Adapts one ad network's native ads to the core native-ad framework. loadAd casts the generic
 * request and listener to their native types and starts a new loader for each request. That loader
 * asks AppLovinHelper for an ad under the placement id. It turns the callback into either
 * notifyAdLoaded or a mapped AdErrorCode. createAd wraps each loaded ad in AppLovinNativeAd, which
 * copies the ad's texts and image URLs into the framework's ad data, attaches click handling to
 * the rendered views, opens the ad's click URL when clicked, and reports impressions and clicks
 * through the base-class notifications.
 */
package org.galvalor.stark.applovin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.api.AdError;
import com.applovin.api.AdEventHandler;
import com.applovin.api.AppLovinHelper;
import com.applovin.api.entity.AppLovinAd;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.applovin.impl.AppLovinAdImpl;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.registry.AdapterRegistry;
import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.natives.NativeAdListener2;
import org.galvalor.stark.core.natives.NativeAdLoader;
import org.galvalor.stark.core.natives.NativeAdRequest;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.AdChoiceHelper;
import org.galvalor.stark.core.natives.impression.NativeAdBinder;
import org.galvalor.stark.openapi.ImageLoader;
import com.ixlefen.flashlight.StringDecoder;

public class ApplovinNative extends BaseCustomNetWork {

    protected static final String sourceTag = StringDecoder.decode("");

    @Override
    public void loadAd(Context context,
                       AdRequestParams adLoader,
                       AdLoadListener listener) throws JSONException {
        // The casts throw ClassCastException if a caller passes any other request or listener
        // type, so this adapter must only be used for native requests.
        loadNativeAd(context, (NativeAdRequest) adLoader, (NativeAdListener2) listener);
    }

    @Override
    public void init(Context context) {
        // The base init runs first. Then AppLovinAdImpl is put into the shared AdapterRegistry map
        // under a decoded key. Calling init again simply overwrites that entry with the same
        // class.
        super.init(context);

        AdapterRegistry.registeredClasses.put(StringDecoder.decode(""), AppLovinAdImpl.class);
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
        // Support is decided by whether a class named by a decoded string can be loaded.
        // Class.forName either returns a non-null Class or throws, so a true result means the
        // lookup succeeded. Any Throwable, including linkage errors, makes the method return
        // false.
        try {
            Class<?> cls = Class.forName(StringDecoder.decode(""));
            return cls != null;
        } catch (Throwable e) {
        }
        return false;
    }


    @Override
    public void destroy() {

    }

    public void loadNativeAd(Context context, NativeAdRequest config, NativeAdListener2 listener) throws JSONException {
        // A fresh loader is built for every call, so no loader state is shared between requests.
        new AppLovinNativeLoader(context, config, listener).load();
    }

    static class AppLovinNativeLoader extends NativeAdLoader<AppLovinAd> {

        private Context context;
        private AppLovinHelper appLovinHelper;
        /**
         * Holds only the most recent ad built by createAd and is overwritten each time.
         */
        private AppLovinNativeAd nativeAd;

        public AppLovinNativeLoader(Context context, NativeAdRequest config, NativeAdListener2 listener) {
            super(context, config, listener);
            this.context = context;
            appLovinHelper = new AppLovinHelper();
        }

        @Override
        public NativeAd2<AppLovinAd> createAd(AppLovinAd ad) {
            nativeAd = new AppLovinNativeAd(context, this, ad);
            return nativeAd;
        }

        @Override
        public boolean shouldRetry(AdErrorCode errorCode) {
            // Answers no for every error code.
            return false;
        }

        @Override
        public String getConfigValue(String key) throws JSONException {
            return super.getConfigValue(key);
        }

        @Override
        public void requestAd() {
            AppLovinHelper.AdCallback callback = new AppLovinHelper.AdCallback() {
                @Override
                public void onAdLoaded(AppLovinAd appLovinAd) {
                    // A success callback that delivers a null ad is reported as NO_FILL rather
                    // than as a load.
                    if (appLovinAd != null) {
                        notifyAdLoaded(appLovinAd);
                    } else {
                        notifyLoadFailed(AdErrorCode.NO_FILL);
                    }
                }

                @Override
                public void onAdFailed(AdError errorCode) {
                    AdErrorCode code;

                    // The network's numeric codes 10 to 15 are mapped. Both 13 and 15 become
                    // INVALID_PARAMETER, and 11 as well as any unlisted value becomes UNSPECIFIED.
                    // For example, a code of 14 ends up as NO_FILL and a code of 99 as
                    // UNSPECIFIED.
                    switch (errorCode.getErrorCode()) {
                        case 10: {
                            code = AdErrorCode.NETWORK_ERROR;
                            break;
                        }
                        case 11: {
                            code = AdErrorCode.UNSPECIFIED;
                            break;
                        }
                        case 12: {
                            code = AdErrorCode.SERVER_ERROR;
                            break;
                        }
                        case 13: {
                            code = AdErrorCode.INVALID_PARAMETER;
                            break;
                        }
                        case 14: {
                            code = AdErrorCode.NO_FILL;
                            break;
                        }
                        case 15: {
                            code = AdErrorCode.INVALID_PARAMETER;
                            break;
                        }
                        default: {
                            code = AdErrorCode.UNSPECIFIED;
                            break;
                        }
                    }

                    notifyLoadFailed(code);
                }
            };

            // The placement id comes from the base loader. The result arrives later through the
            // callback above, which ends in exactly one notify call.
            appLovinHelper.loadAd(context, getPlacementId(), callback);
        }

        @Override
        public void release() {

        }
    }

    static class AppLovinNativeAd extends NativeAd2<AppLovinAd> implements NativeAdBinder {

        /**
         * Created lazily by prepare and reused by later prepare calls. Both clear and onDestroy
         * clear it, and both check for null in case prepare never ran.
         */
        private AdChoiceHelper clickHandler;
        private AppLovinAd appLovinAd;

        public AppLovinNativeAd(Context context, NativeAdLoader<AppLovinAd> loader, AppLovinAd nativeAdData) {
            super(context, loader, nativeAdData);
            appLovinAd = nativeAdData;
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            // Zero thresholds and an always-false isImpressionRecorded, together with the empty
            // setImpressionRecorded, mean no impression state is kept in this class.
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public void prepare(NativeStaticViewHolder holder, List<? extends View> clickViews) {
            // The helper is anchored to the main view of the first holder passed in. Later calls
            // with a different holder keep that first anchor.
            if (clickHandler == null) {
                clickHandler = new AdChoiceHelper(holder.getMainView());
            }
            // When the holder has a media view, the whole main view is registered; otherwise only
            // the title view is.
            if (holder.getMediaView() != null) {
                clickHandler.addView(holder.getMainView(), this);
            } else {
                clickHandler.addView(holder.getTitleView(), this);
            }
        }

        @Override
        public void clear(View adChoicesView) {
            // The adChoicesView argument is ignored; clearing only affects the helper created in
            // prepare.
            if (clickHandler != null) {
                clickHandler.clear();
            }
        }

        @Override
        protected void onDestroy() {
            if (clickHandler != null) {
                clickHandler.clear();
            }
        }

        @Override
        public void bindAdData(AppLovinAd ad) {
            String iconUrl, coverImgUrl, title, desc, callToAction;
            callToAction = ad.getCallToAction();
            desc = ad.getText();
            title = ad.getTitle();
            iconUrl = ad.getIconUrl();
            coverImgUrl = ad.getBannerUrl();
            // The ad is always marked as image-only and never video, even when its banner URL is
            // null.
            NativeAd2.AdDataBuilder.INSTANCE.with(this).setTitle(title).setCallToAction(callToAction).setText(desc).setIconUrl(iconUrl).setMainImageUrl(coverImgUrl).setHasVideo(false).setHasImage(true).apply();
        }

        @Override
        public void setImpressionRecorded() {

        }

        @Override
        public void recordImpression(View adChoicesView) {
            // Every call notifies an impression immediately, without any local check for earlier
            // calls.
            notifyAdImpressed();
        }

        @Override
        public void handleClick(View clickView) {
            // The base click handling always runs. The URL is opened and the click notified only
            // when the ad exists and has a non-empty click URL; otherwise no click is reported
            // from here.
            super.handleClick(clickView);
            if (appLovinAd != null && !TextUtils.isEmpty(appLovinAd.getClickUrl())) {
                String clickUrl;
                clickUrl = appLovinAd.getClickUrl();
                AdEventHandler.handleClick(getContext(), clickUrl);
                notifyAdClicked();
            }
        }

        @Override
        protected void bindViews(NativeStaticViewHolder viewHolder, List<? extends View> clickViews) {
            // The main view is registered with the base click tracker only when one exists.
            if (getClickTracker() != null) {
                getClickTracker().registerView(viewHolder.getMainView(), this);
            }
            if (viewHolder.getMediaView() != null) {
                // The media container is emptied before a new full-size, center-cropped ImageView
                // is added, so binding twice leaves a single image view instead of stacking them.
                viewHolder.getMediaView().removeAllViews();
                ImageView mediaView = new ImageView(viewHolder.getMediaView().getContext());
                mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                viewHolder.getMediaView().addView(mediaView);
                // Only a null URL is skipped here; an empty string is still passed to ImageLoader.
                if (getMainImageUrl() != null) {
                    ImageLoader.load(mediaView, getMainImageUrl());
                }
            }
            if (viewHolder.getAdIconView() != null) {
                // The icon is requested through the icon view even when getIconUrl is null.
                viewHolder.getAdIconView().loadImage(viewHolder, getIconUrl());
            }
        }
    }
}
