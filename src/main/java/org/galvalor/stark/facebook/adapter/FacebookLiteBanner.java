/*
 * Shows a 50 dp high Facebook banner through the framework's native-ad pipeline. loadAd casts the
 * request and listener to native types and passes them to startLoad, which creates a BannerLoader
 * on the first call and reuses it afterwards. The loader's onLoad builds the SDK AdView and starts
 * loading it. On success the framework receives the AdView, and wrapAd wraps it in a
 * BannerViewHolder that the loader keeps, so SDK click and impression callbacks can reach that
 * holder. The holder places the AdView inside the layout's ad-choice container and destroys the
 * AdView when it is destroyed itself.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.flashlight.StringDecoder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.natives.NativeAdListener2;
import org.galvalor.stark.core.natives.NativeAdLoader;
import org.galvalor.stark.core.natives.NativeAdRequest;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;

public class FacebookLiteBanner extends BaseCustomNetWork{
    public static final String networkName = StringDecoder.decode("");

    /**
     * Created once by startLoad and kept; destroy() does nothing while it is still null.
     */
    private BannerLoader loader;

    @Override
    public void loadAd(Context context, AdRequestParams adRequestParams, AdLoadListener listener) throws JSONException{
        // Throws ClassCastException if the request or listener is not of the native types.
        startLoad(context, (NativeAdRequest)adRequestParams, (NativeAdListener2)listener);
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
            // Only Exception is caught here, so an Error thrown while resolving the decoded class
            // name propagates to the caller instead of giving false.
            Class cls = Class.forName(StringDecoder.decode(""));
            if (cls != null) {
                return true;
            }
        } catch (Exception tr) {

        }
        return false;
    }

    public void startLoad(Context context, NativeAdRequest adConfig, final NativeAdListener2 listener) throws JSONException{
        // Only the first call's context, request and listener are used; later calls reload the
        // same loader with its original configuration.
        if (loader == null){
            loader = new BannerLoader(context, adConfig, listener);
        }
        loader.load();
    }

    static class BannerViewHolder extends NativeAd2<com.facebook.ads.AdView> {
        public static final String placementKey = StringDecoder.decode("");
        /**
         * Same AdView the loader created; it is the view placed into the layout and destroyed in
         * onDestroy.
         */
        private com.facebook.ads.AdView adView;
        private ViewGroup adChoiceContainer;

        public BannerViewHolder(Context context, NativeAdLoader<com.facebook.ads.AdView> loader, com.facebook.ads.AdView ad) {
            super(context, loader, ad);
            adView = ad;
        }

        @Override
        public void fillContent(com.facebook.ads.AdView o) {
            // A banner carries no title, text or call to action, so only the banner and native
            // flags are set and the argument is ignored.
            NativeAd2.ContentBuilder.Companion.with(this).setBanner(true).setNative(false).build();
        }

        @Override
        protected void prepareViews(NativeStaticViewHolder holder, List<? extends View> resources2Click) {
            try {
                // The AdView is placed only when the ad-choice container is a FrameLayout; with
                // any other container type nothing is attached and no error is raised.
                if (holder.getAdChoiceViewGroup() != null && holder.getAdChoiceViewGroup() instanceof FrameLayout){
                    adChoiceContainer = holder.getAdChoiceViewGroup();
                    // Cleared first so a reused container never holds more than one banner.
                    adChoiceContainer.removeAllViews();
                    if (adView != null) {
                        // A View can have only one parent, and addView would throw
                        // IllegalStateException otherwise; note that removeAllViews drops every
                        // child of the old parent, not just the AdView.
                        ViewGroup adViewParent = (ViewGroup) adView.getParent();
                        if (adViewParent != null){
                            adViewParent.removeAllViews();
                        }
                        adChoiceContainer.addView(adView);
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onDestroy() {
            // Releases the SDK banner; the loader's onDestroy calls this method.
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    static class BannerLoader extends NativeAdLoader<com.facebook.ads.AdView> {
        public static final String sourceKey = StringDecoder.decode("");
        private com.facebook.ads.AdView adView;
        private Context context;
        /**
         * Set by wrapAd; click and impression callbacks before that point are dropped because of
         * the null checks.
         */
        private BannerViewHolder holder;

        public BannerLoader(Context context, NativeAdRequest adConfig, NativeAdListener2 listener) {
            super(context, adConfig, listener);
            this.context = context;
        }

        @Override
        public NativeAd2<com.facebook.ads.AdView> wrapAd(com.facebook.ads.AdView baseAd) {
            // Each wrap replaces the stored holder, so SDK callbacks go only to the latest one.
            holder = new BannerViewHolder(context, this, baseAd);
            return holder;
        }

        @Override
        public boolean handleError(AdErrorCode error) {
            return false;
        }

        @Override
        public void onLoad() {
            // getPlacementId comes from the base loader; every onLoad builds a new AdView and
            // drops the reference to any earlier one.
            adView = new com.facebook.ads.AdView(context, getPlacementId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // SDK codes map one to one, for example 1000 becomes NETWORK_ERROR; any other
                    // code, 3001 included, stays UNSPECIFIED.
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
                    }
                    onLoadFail(errorCode);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Reports the stored AdView rather than the callback argument, and nothing at
                    // all if the field is null.
                    if (adView != null) {
                        onLoadSuccess(adView);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (holder != null){
                        holder.notifyClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (holder != null){
                        holder.notifyImpression();
                    }
                }
            });
            adView.loadAd();
        }

        @Override
        public void onDestroy() {
            // Destruction goes through the holder, which owns the AdView; if wrapAd never ran,
            // nothing is destroyed here.
            if (holder != null) {
                holder.onDestroy();
            }
        }
    }
}
