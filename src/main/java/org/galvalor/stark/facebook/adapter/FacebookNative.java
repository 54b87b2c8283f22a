/*
 * Adapts Facebook native ads to the framework's native-ad pipeline and covers a freshly shown ad
 * with a temporary click shield. init registers a Facebook adapter entry in AdapterRegistry and
 * initializes the SDK. Each load builds a new NativeLoader, whose prepare creates the SDK NativeAd
 * that onLoad then wires to a listener and loads, so prepare must run before onLoad. On success
 * the framework gets the NativeAd and wrapAd wraps it in a NativeViewHolder, which fills the
 * title, body and call-to-action text, attaches media, icon and ad-choice views to the host layout
 * and registers the clickable views with the SDK. After registration the holder lays a
 * click-swallowing view over the ad for a configured number of milliseconds and then removes it.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.flashlight.StringDecoder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.AppContextHolder;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.NativeAd2;
import org.galvalor.stark.core.natives.NativeAdListener2;
import org.galvalor.stark.core.natives.NativeAdLoader;
import org.galvalor.stark.core.natives.NativeAdRequest;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.registry.AdapterRegistry;
import org.galvalor.stark.facebook.config.FacebookConfig;
import org.galvalor.stark.facebook.config.FacebookInitializer;
import org.galvalor.stark.facebook.registry.FacebookAdapterEntry;

public class FacebookNative extends BaseCustomNetWork{
    private static final String networkName = StringDecoder.decode("");

    /**
     * Replaced on every startLoad, so destroy() reaches only the latest loader.
     */
    private NativeLoader loader;

    @Override
    public void loadAd(Context context, AdRequestParams adRequestParams, AdLoadListener listener) throws JSONException{
        startLoad(context, (NativeAdRequest)adRequestParams, (NativeAdListener2)listener);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Maps a decoded key to FacebookAdapterEntry, then initializes the SDK with the
        // application context held by AppContextHolder rather than the context passed in.
        AdapterRegistry.classMap.put(StringDecoder.decode(""), FacebookAdapterEntry.class);

        FacebookInitializer.init(AppContextHolder.getContext());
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
            // Any Throwable from resolving the decoded class name, such as ClassNotFoundException,
            // is swallowed and gives false.
            Class cls = Class.forName(StringDecoder.decode(""));
            if (cls != null) {
                return true;
            }
        } catch (Throwable tr) {

        }
        return false;
    }

    public void startLoad(Context context, NativeAdRequest adConfig, final NativeAdListener2 listener) throws JSONException{
        loader = new NativeLoader(context, adConfig, listener);
        loader.load();
    }

    static class NativeViewHolder extends NativeAd2<NativeAd> {

        private com.facebook.ads.NativeAd nativeAd;
        private MediaView mediaView;
        private AdIconView iconView;
        private Context context;
        /**
         * How long, in milliseconds, the click shield stays up; the constructor overwrites the
         * 1000 default with the per-unit value from FacebookConfig, and zero or less turns the
         * shield off.
         */
        private long hideDelayMillis = 1000;
        private static final String placementKey = StringDecoder.decode("");

        /**
         * Current shield view; it is set to null in onDestroy so that a still-pending attach task
         * does nothing.
         */
        private View clickShield = null;
        private long lastShowTime = 0;
        /**
         * Pending task that adds the shield once layout has run; it is kept so that a repeated
         * addClickShield can cancel it before posting a new one.
         */
        private Runnable attachRunnable = null;

        /**
         * Runs the delayed shield removal; removeCallbacksAndMessages(null) on it cancels every
         * pending removal at once.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        public NativeViewHolder(Context context, NativeAdLoader<NativeAd> loader, NativeAd ad) {
            super(context, loader, ad);
            this.nativeAd = ad;
            this.context = context;
            hideDelayMillis = FacebookConfig.getInstance(context).getClickShieldDuration(getUnitId());
        }

        @Override
        public void fillContent(NativeAd o) {
            NativeAd2.ContentBuilder.Companion.with(this)
                    .setCallToAction(o.getAdCallToAction())
                    .setText(o.getAdBodyText())
                    .setTitle(o.getAdHeadline())
                    .setBanner(false)
                    .setNative(true)
                    .build();
        }

        @Override
        protected void prepareViews(NativeStaticViewHolder holder, List<? extends View> resources2Click) {
            try {
                // Media, ad-choice and icon views are attached only where the host layout supplies
                // a slot, so any of them may stay null when passed to registration.
                if (holder.getMediaView() != null) {
                    mediaView = new MediaView(context);
                    holder.getMediaView().attach(mediaView, holder, null);
                }

                // ad choices
                if (holder.getAdChoiceViewGroup() != null && holder.getAdChoiceViewGroup() instanceof ViewGroup) {
                    holder.getAdChoiceViewGroup().removeAllViews();
                    attachAdChoices(holder, new AdChoicesView(context, nativeAd, true));
                }

                // icon
                if (holder.getAdIconView() != null) {
                    iconView = new AdIconView(context);
                    holder.getAdIconView().attach(iconView, holder, null);
                }

                // click
                List<View> views2Click = null;
                // null means the host gave no preference and every view from the holder becomes
                // clickable; an empty list registers no explicit click views; otherwise exactly
                // the given views are registered.
                if (resources2Click == null) {
                    views2Click = holder.getViews();
                    nativeAd.registerViewForInteraction(holder.getMainView(), mediaView, iconView, views2Click);
                } else if (resources2Click.isEmpty()) {
                    nativeAd.registerViewForInteraction(holder.getMainView(), mediaView, iconView);
                } else {
                    nativeAd.registerViewForInteraction(holder.getMainView(), mediaView, iconView, (List) resources2Click);
                }
                // The shield is added after registration so that it sits on top of views that are
                // already live; an exception anywhere above skips it, because the whole method
                // runs inside one catch.
                addClickShield(holder.getMainView());
            } catch (Exception e) {

            }
        }

        private void attachAdChoices(NativeStaticViewHolder holder, View adChoices) {
            if (adChoices == null) return;
            ViewGroup adChoicesLayout = holder.getAdChoiceViewGroup();
            if (adChoicesLayout != null) {
                adChoicesLayout.removeAllViews();
                adChoicesLayout.addView(adChoices);
                if (adChoicesLayout instanceof FrameLayout) {
                    // After addView the FrameLayout has given the child FrameLayout.LayoutParams,
                    // so the cast holds; gravity END pins the ad-choice icon to the trailing edge.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adChoices.getLayoutParams();
                    params.gravity = Gravity.END;
                    holder.getAdChoiceViewGroup().requestLayout();
                }
            }
        }

        /**
         * Returns the highest elevation among direct children, or 0 below API 21, for an empty or
         * null group, or on any exception; for child elevations of 2, 8 and 4 it returns 8, and
         * negative elevations never win because the search starts at 0.
         */
        private float maxElevation(ViewGroup animView){
            float maxElevation = 0;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animView != null && animView.getChildCount() > 0){
                    final int childNum = animView.getChildCount();
                    for (int i = 0; i < childNum; i++) {
                        View child = animView.getChildAt(i);
                        float curElevation = child.getElevation();
                        if (curElevation > maxElevation){
                            maxElevation = curElevation;
                        }
                    }
                }
            }catch (Exception ex){

            }
            return  maxElevation;
        }

        // Covers the ad view with a view that swallows clicks until hideDelayMillis has passed.
        private void addClickShield(View animView){
            if (animView == null){
                return;
            }

            if (hideDelayMillis <= 0){
                return;
            }

            lastShowTime = System.currentTimeMillis();

            // The cast sits outside the try, so a main view that is not a ViewGroup throws
            // ClassCastException up to prepareViews, which swallows it and leaves no shield.
            final ViewGroup animViewGroup = ((ViewGroup)animView);
            try {
                float maxElevation = 0;
                // A shield from an earlier call is disabled and detached from wherever it is, and
                // its elevation is carried over to the new one.
                if (clickShield != null) {
                    clickShield.setClickable(false);
                    animViewGroup.removeView(clickShield);
                    if (clickShield.getParent() != null) {
                        ((ViewGroup) clickShield.getParent()).removeView(clickShield);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        maxElevation = clickShield.getElevation();
                    }
                }

                clickShield = new View(context);

                // With no earlier shield, or one at elevation 0, the elevation is taken from the
                // tallest child so the shield draws above the ad's views on API 21 and later.
                if (maxElevation == 0){
                    maxElevation = maxElevation(animViewGroup);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    clickShield.setElevation(maxElevation);
                }
                // An empty listener makes the view clickable, so taps on it are consumed and never
                // reach the ad beneath.
                clickShield.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                if (clickShield != null) {
                    if (attachRunnable != null){
                        animViewGroup.removeCallbacks(attachRunnable);
                    }

                    // Posting to the view defers the attach until after layout, when the group's
                    // real size is known; at size 0 the group's own layout params are used
                    // instead, for example a 320 by 250 group gets a 320 by 250 shield.
                    attachRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (clickShield != null) {
                                animViewGroup.removeView(clickShield);

                                if(clickShield.getParent() == null){
                                    try {
                                        if (animViewGroup.getWidth() == 0 || animViewGroup.getHeight() == 0) {
                                            animViewGroup.addView(clickShield, animView.getLayoutParams());
                                        } else {
                                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(animViewGroup.getWidth(), animViewGroup.getHeight());
                                            animViewGroup.addView(clickShield, lp);
                                        }
                                    } catch (Throwable e){

                                    }
                                }
                            }
                        }
                    };
                    animViewGroup.post(attachRunnable);
                }

                // Cancelling earlier removals restarts the timer: with hideDelayMillis at 1000,
                // taps in roughly the first second after the latest call hit the shield, and then
                // it is removed.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (animViewGroup != null && clickShield != null) {
                            animViewGroup.removeView(clickShield);
                        }
                    }
                }, hideDelayMillis);
            } catch (Exception e){
                // On failure every pending task is cancelled and any shield is detached, so the ad
                // is not left covered.
                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                }
                if (animViewGroup != null)
                {
                    if (clickShield != null) {
                        animViewGroup.removeView(clickShield);
                    }

                    if (attachRunnable != null) {
                        animViewGroup.removeCallbacks(attachRunnable);
                    }
                }
            }
        }

        @Override
        protected void onDestroy() {
            if (nativeAd != null) {
                // The listener is cleared before destroy so that no late SDK callback reaches this
                // holder after destruction.
                nativeAd.setAdListener(null);
                nativeAd.destroy();
            }

            mainHandler.removeCallbacksAndMessages(null);
            if(clickShield != null){
                clickShield = null;
            }
        }
    }

    static class NativeLoader extends NativeAdLoader<NativeAd> {
        private com.facebook.ads.NativeAd nativeAd;
        private Context context;
        private NativeViewHolder holder;
        private static final String placementKey = StringDecoder.decode("");

        /**
         * Kept so that prepare can read the placement id when it builds the SDK ad.
         */
        private NativeAdRequest adConfig;

        public NativeLoader(Context context, NativeAdRequest adConfig, NativeAdListener2 listener) {
            super(context, adConfig, listener);
            this.adConfig = adConfig;
            this.context = context;
        }

        @Override
        public NativeAd2<com.facebook.ads.NativeAd> wrapAd(com.facebook.ads.NativeAd baseAd) {
            // Kept so that SDK click and impression callbacks reach the holder; callbacks that
            // arrive before wrapAd are dropped by the null checks.
            holder = new NativeViewHolder(context, this, baseAd);
            return holder;
        }

        @Override
        public boolean handleError(AdErrorCode error) {
            return false;
        }

        @Override
        public void prepare() {
            super.prepare();
            // Creates the SDK ad that onLoad uses; calling onLoad without prepare first would
            // dereference a null field.
            nativeAd = new com.facebook.ads.NativeAd(context, adConfig.getPlacementId());
        }

        @Override
        public void onLoad() {
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // SDK codes map one to one, for example 1002 becomes LOAD_TOO_FREQUENTLY; any
                    // other code, 3001 included, stays UNSPECIFIED.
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
                    // A null ad is reported as an UNSPECIFIED failure; otherwise the stored field,
                    // not the callback argument, is passed on as the result.
                    if (ad == null){
                        onLoadFail(AdErrorCode.UNSPECIFIED);
                    } else {
                        onLoadSuccess(nativeAd);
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
                @Override
                public void onMediaDownloaded(Ad ad) {
                }
            });
            nativeAd.loadAd();
        }

        @Override
        public void onDestroy() {

        }
    }
}
