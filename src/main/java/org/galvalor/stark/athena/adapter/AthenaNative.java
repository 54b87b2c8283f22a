/*
 * Adapts a second ad network's native ads to the same framework. The loader calls
 * AthenaAdManager.loadAds on a background thread. It then handles the response on the UI thread,
 * picking the first usable ad or mapping the failure to an AdErrorCode. AthenaNativeAd shows one
 * randomly chosen item of that ad and copies the ad's tracking URL lists onto the shared request.
 * It wires one click listener across the holder's views; that listener resolves the click, may
 * append a suffix to the click-tracking URLs, and notifies the click. Impressions are notified at
 * once and reported to the manager in the background.
 */
package org.galvalor.stark.athena.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.galvalor.stark.athena.AthenaAdapter;
import org.galvalor.stark.athena.helper.AthenaClickHelper;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdLoadListener;
import org.galvalor.stark.core.AdRequestParams;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.athena.AthenaAdManager;
import org.galvalor.stark.core.athena.model.AthenaAd;
import org.galvalor.stark.core.athena.model.AthenaAdItem;
import org.galvalor.stark.core.athena.model.AthenaAdResponse;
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
import com.tools.athene.AthenaClickResult;
import com.tools.athene.AthenaUtils;

public class AthenaNative extends BaseCustomNetWork {

    @Override
    public void loadAd(Context context, AdRequestParams adLoader, AdLoadListener listener) throws JSONException {
        // The casts throw ClassCastException for non-native request or listener types.
        loadNativeAd(context, (NativeAdRequest) adLoader, (NativeAdListener2) listener);
    }

    @Override
    public boolean isSupport() {
        // Unlike a class-lookup check, this always reports support.
        return true;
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
    public void init(Context context) {
        super.init(context);
        // The base init runs first. Then AthenaAdapter is registered in the shared registry map
        // under a decoded key, and repeated calls overwrite the same entry.
        AdapterRegistry.registeredClasses.put(StringDecoder.decode(""), AthenaAdapter.class);
    }

    @Override
    public void destroy() {

    }

    public void loadNativeAd(Context context, NativeAdRequest config, NativeAdListener2 listener) throws JSONException {
        // Each call creates its own loader and starts it.
        new AthenaNativeLoader(context, config, listener).load();
    }



    static class AthenaNativeLoader extends NativeAdLoader<AthenaAd> {
        private Context context;
        /**
         * Kept so the background call can read placementId, requestKey and skipCache.
         */
        private NativeAdRequest config;

        AthenaNativeLoader(Context context
                , NativeAdRequest config
                , NativeAdListener2 listener) {
            super(context, config, listener);
            this.config = config;
            this.context = context;
        }

        @Override
        public void requestAd() {

            // The manager call runs on Bolts' background executor. The continuation is scheduled
            // on UI_THREAD_EXECUTOR, so every notifyAdLoaded or notifyLoadFailed below is issued
            // from the UI thread.
            Task.call(new Callable<AthenaAdResponse>() {
                @Override
                public AthenaAdResponse call() {

                    // The cache flag is the inverse of skipCache: a request with skipCache true
                    // passes false here.
                    return AthenaAdManager.getInstance().loadAds(context, config.placementId, config.requestKey, !config.skipCache);
                }
            }, Task.BACKGROUND_EXECUTOR)
                    .continueWith(new Continuation<AthenaAdResponse, Object>() {
                @Override
                public Object then(Task<AthenaAdResponse> task) {
                    // continueWith runs even if loadAds threw. A faulted Bolts task yields a null
                    // result, so that case is also reported as EMPTY_RESPONSE.
                    AthenaAdResponse athenaAdResponse = task.getResult();

                    if (athenaAdResponse == null) {
                        notifyLoadFailed(AdErrorCode.EMPTY_RESPONSE);
                        return null;
                    }

                    boolean valid = athenaAdResponse.isValid(true);
                    if (!valid) {
                        // For an invalid response, the response's own error code is preferred,
                        // with INVALID_RESPONSE as the fallback.
                        if (athenaAdResponse.error != null) {
                            notifyLoadFailed(athenaAdResponse.error.toAdErrorCode());
                        } else {
                            notifyLoadFailed(AdErrorCode.INVALID_RESPONSE);
                        }
                        return null;
                    }
                    // The first ad that is not expired wins.
                    Iterable<List<AthenaAd>> dataList = athenaAdResponse.getAdLists();
                    // Lists are scanned in the order they are returned, skipping null or empty
                    // lists, null ads and expired ads. For example, given [[expired A], [], [B,
                    // C]], ad B is loaded and C is never looked at.
                    for (List<AthenaAd> datas : dataList) {
                        if (datas == null || datas.size() == 0) {
                            continue;
                        }
                        for (AthenaAd ad : datas) {
                            if (ad == null) {
                                continue;
                            }
                            if (ad.isExpired()) {
                                continue;
                            }
                            notifyAdLoaded(ad);
                            return null;
                        }

                    }

                    // This is reached only when no list held a usable ad. The response error is
                    // used if there is one; otherwise NO_AVAILABLE_AD.
                    if (athenaAdResponse.error != null) {
                        notifyLoadFailed(athenaAdResponse.error.toAdErrorCode());
                    } else {
                        notifyLoadFailed(AdErrorCode.NO_AVAILABLE_AD);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        @Override
        public boolean shouldRetry(AdErrorCode errorCode) {
            // Answers no for every error code.
            return false;
        }


        @Override
        public NativeAd2<AthenaAd> createAd(AthenaAd ad) {
            return new AthenaNativeAd(context, this, ad);
        }

        @Override
        public void release() {
        }

    }

    public static class AthenaNativeAd extends NativeAd2<AthenaAd> implements NativeAdBinder {

        private AdChoiceHelper clickHandler;
        private AthenaAd athenaAd;
        /**
         * Captured from the loader's request at construction time and used for the background
         * impression report.
         */
        private String placementId;
        private String adUnitId;

        public AthenaAd getAd() {
            return athenaAd;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        /**
         * Reads the ad unit id from the ad right away, so a null ad would fail here before
         * bindAdData's own null check is reached.
         */
        AthenaNativeAd(Context context, NativeAdLoader<AthenaAd> loader, AthenaAd ad) {
            super(context, loader, ad);
            this.athenaAd = ad;
            this.placementId = loader.getRequest().placementId;
            adUnitId = ad.getAdUnitId();
        }

        @Override
        public void bindAdData(AthenaAd ad) {
            if (ad == null) {
                return;
            }
            List<AthenaAdItem> items = ad.getItems();
            if (items == null || items.size() == 0) {
                return;
            }
            // A new Random picks one item per call. For example, with 3 items nextInt(3) gives
            // index 0, 1 or 2, so binding the same ad twice can show different items.
            Random random = new Random();
            AthenaAdItem item = items.get(random.nextInt(items.size()));
            if (item == null) {
                return;
            }

            NativeAd2.AdDataBuilder.INSTANCE.with(this).setTitle(item.getTitle()).setCallToAction(item.getCallToAction()).setText(item.getText()).setIconUrl(item.getIconUrl()).setMainImageUrl(item.getImageUrl()).setHasVideo(false).setHasImage(true).apply();
            // Sets the base class's adSourceId field to the ad's unit id.
            adSourceId = ad.getAdUnitId();
            // Each tracking list is assigned onto the shared request only when it is non-empty. A
            // null or empty list from the ad leaves whatever value the request already had.
            List<String> cs = ad.getImpressionTrackingUrls();
            if (cs != null && !cs.isEmpty()) {
                ((NativeAdRequest) adRequest).impressionTrackingUrls = cs;
            }
            cs = ad.getClickTrackingUrls();
            if (cs != null && !cs.isEmpty()) {
                ((NativeAdRequest) adRequest).clickTrackingUrls = cs;
            }
            cs = ad.getExtraTrackingUrls();
            if (cs != null && !cs.isEmpty()) {
                ((NativeAdRequest) adRequest).extraTrackingUrls = cs;
            }
        }

        @Override
        public void recordImpression(View adChoicesView) {
            // The framework is notified first. The manager report then runs on the background
            // executor, and its outcome is not checked.
            notifyAdImpressed();
            Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                    AthenaAdManager.getInstance().reportImpression(getContext(), placementId, adUnitId);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }

        @Override
        public void setImpressionRecorded() {
        }

        @Override
        public int getImpressionMinPercentageViewed() {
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
            // The base prepare always runs. Click wiring is skipped when the holder has no main
            // view, because the helper needs it as an anchor.
            super.prepare(holder, clickViews);
            if (holder.getMainView() == null) {
                return;
            }
            if (clickHandler == null) {
                clickHandler = new AdChoiceHelper(holder.getMainView());
            }
            // Only one view is registered, chosen in this order of preference: media view, main
            // image view, title view, and finally the main view.
            if (holder.getMediaView() != null) {
                clickHandler.addView(holder.getMediaView(), this);
            } else if (holder.getMainImageView() != null) {
                clickHandler.addView(holder.getMainImageView(), this);
            } else if (holder.getTitleView() != null) {
                clickHandler.addView(holder.getTitleView(), this);
            } else {
                clickHandler.addView(holder.getMainView(), this);
            }
        }

        @Override
        public boolean isExpired() {
            // Expiry is delegated to the wrapped ad and not cached, so the answer can change over
            // time.
            return athenaAd.isExpired();
        }

        @Override
        protected void onDestroy() {
            if (clickHandler != null) {
                clickHandler.clear();
            }
        }



        @Override
        protected void bindViews(NativeStaticViewHolder viewHolder, List<? extends View> clickViews) {
            // The main view is added to the list returned by the holder, and every view in it gets
            // the same listener.
            List<View> clickableViews = viewHolder.getViews();
            if (viewHolder.getMainView() != null) {
                clickableViews.add(viewHolder.getMainView());
            }
            if (clickableViews.size() != 0) {
                // setOnClickListener replaces any listener the views already had. A click resolves
                // through AthenaClickHelper, may rewrite the click-tracking URLs, and then always
                // notifies a click.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AthenaClickResult clickResult = AthenaClickHelper.resolveClick(getContext(), AthenaNativeAd.this);
                        appendSuffixToUrls(getContext(), clickResult);

                        notifyAdClicked();
                    }
                };
                for (View view : clickableViews) {
                    view.setOnClickListener(onClickListener);
                }
            }
            // Image loading is skipped entirely when there is no main view, even if media or image
            // views exist.
            if (viewHolder.getMainView() == null) {
                return;
            }
            String imageUrl = getMainImageUrl();
            // An empty or null URL loads nothing. Otherwise the media view is preferred over the
            // main image view.
            if (!TextUtils.isEmpty(imageUrl)) {
                if (viewHolder.getMediaView() != null) {
                    viewHolder.getMediaView().loadImage(viewHolder, imageUrl);
                } else {
                    if (viewHolder.getMainImageView() != null) {
                        ImageLoader.load(viewHolder.getMainImageView(), imageUrl);
                    }
                }
            }
            if (viewHolder.getAdIconView() != null) {
                // The icon is requested whenever an icon view exists, whatever the URL is.
                viewHolder.getAdIconView().loadImage(viewHolder, getIconUrl());
            }
        }


        /**
         * 给部分链接添加后缀
         */
        private void appendSuffixToUrls(final Context context, final AthenaClickResult clickResult) {
            // Only a click result of type 4 leads to any change; a null result or any other type
            // leaves the URLs as they are.
            if (clickResult == null) {
                return;
            }
            if (4 != clickResult.getType()) {
                return;
            }

            // The suffix chosen depends on whether AthenaUtils reports the click as handled. It is
            // decoded before use.
            boolean result = AthenaUtils.isClickHandled(context, clickResult);
            String endString = result ? "" : "";
            endString = StringDecoder.decode(endString);

            // There is nothing to rewrite when the request has no click-tracking URLs.
            if (((NativeAdRequest) adRequest).clickTrackingUrls == null) {
                return;
            }
            if (((NativeAdRequest) adRequest).clickTrackingUrls.size() == 0) {
                return;
            }
            // A new list is built with the suffix appended to each URL, and then the request's
            // field is replaced. For example, ["u1", "u2"] with suffix s becomes ["u1s", "u2s"].
            List<String> cs = new ArrayList<>();
            for (String s : ((NativeAdRequest) adRequest).clickTrackingUrls) {
                cs.add(s + endString);
            }
            if (cs.size() == ((NativeAdRequest) adRequest).clickTrackingUrls.size()) {
                ((NativeAdRequest) adRequest).clickTrackingUrls = cs;
            }
        }
    }

}
