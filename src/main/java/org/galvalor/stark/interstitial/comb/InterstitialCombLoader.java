/*
 * Turns the configured sourceChain of "type:unitId" strings into successive ad requests for one
 * placement, one group of entries at a time. loadNext scans from currentIndex + 1 and collects
 * neighbouring entries whose type contains the head entry's last character. It passes the group to
 * loadInterstitialChain, which builds an InterstitialLoader when the head type contains "1" and
 * otherwise hands the group to loadNativeChain. A loaded ad is wrapped in a LoadResult, sent to
 * the Listener and stored in AdCache under the placement id. A failure calls loadNext again, so
 * the chain falls through group by group until an ad loads or the entries run out and loading
 * turns false.
 */
package org.galvalor.stark.interstitial.comb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.interstitial.InterstitialAd;
import org.galvalor.stark.interstitial.InterstitialAdPlatform;
import org.galvalor.stark.interstitial.InterstitialErrorCode;
import org.galvalor.stark.interstitial.InterstitialLoadController;
import org.galvalor.stark.interstitial.InterstitialLoader;
import org.galvalor.stark.interstitial.InterstitialPlatformConfig;
import org.galvalor.stark.interstitial.comb.cache.AdCache;
import org.galvalor.stark.interstitial.comb.policy.CachePolicy;
import org.galvalor.stark.interstitial.listener.InterstitialAdListener;
import org.galvalor.stark.interstitial.stats.StatsConfig;
import org.galvalor.stark.interstitial.stats.StatsLogger;
import org.galvalor.stark.interstitial.stats.event.LoadEvent;
import org.galvalor.stark.interstitial.util.TimeoutParser;
import org.galvalor.stark.nativeads.ErrorCode;
import org.galvalor.stark.nativeads.NativeAd;
import org.galvalor.stark.nativeads.NativeAdPlatform;
import org.galvalor.stark.nativeads.NativeLoader;
import org.galvalor.stark.nativeads.NativeRequestParams;
import org.galvalor.stark.nativeads.listener.NativeAdListener;

public final class InterstitialCombLoader {

    /**
     * True while a group's request is in flight; set false when an ad arrives or when loadNext
     * finds no further usable entry.
     */
    public boolean loading;
    public Listener listener;
    public String placementId;
    /**
     * Index of the last sourceChain entry taken by a group; -1 before the first, so loadNext
     * starts at entry 0 and each failure resumes right after the group that failed.
     */
    public int currentIndex = -1;
    /**
     * Static, so shared by every instance: recordPlatform fills it at most once and nothing here
     * resets it.
     */
    public static int lastPlacement = -1;

    private AdConfig config;
    private NativeLoader nativeLoader;
    private InterstitialLoader interstitialLoader;
    private CachePolicy cachePolicy;
    Context context;
    /**
     * Working list for the group being built; loadNext clears it on each call, and the chain
     * loaders read it completely before they call loadNext again.
     */
    private List<String[]> typePairs = new ArrayList<>();


    public InterstitialCombLoader(Context context, AdConfig config, String placementId) {
        this.config = config;
        this.placementId = placementId;
        this.context = context;
    }

    /**
     * The listener hears the result before anything is recorded. When adType is 1 the native ad's
     * platform is read, otherwise the interstitial's; only Facebook and AdMob platforms lead to
     * recordPlatform, and every such branch makes the same call.
     */
    public final void handleResult(LoadResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
        if (result.adType == 1) {
            NativeAdPlatform nativeAdPlatform = result.nativeAd.getPlatform();
            if (nativeAdPlatform == NativeAdPlatform.FACEBOOK_NATIVE) {
                recordPlatform();
            } else if (nativeAdPlatform == NativeAdPlatform.ADMOB_NATIVE) {
                recordPlatform();
            }
        } else {
            InterstitialAdPlatform interstitialAdPlatform = result.interstitialAd.platform;
            if (interstitialAdPlatform == InterstitialAdPlatform.FACEBOOK_INTERSTITIAL) {
                recordPlatform();
            } else if (interstitialAdPlatform == InterstitialAdPlatform.ADMOB_INTERSTITIAL) {
                recordPlatform();
            }
        }
    }

    /**
     * Both branches call recordPlatform, so the flag only tells which kind of chain was just
     * started.
     */
    private void notifyLoaded(boolean interstitial) {
        if (interstitial) {
            recordPlatform();
        } else {
            recordPlatform();
        }
    }

    /**
     * Example with sourceChain ["an1:A", "ab1:B", "an0:C"] and currentIndex -1: entry 0 gives
     * lastType "1", "ab1" contains "1" and joins, "an0" does not, so loadInterstitialChain(1,
     * [an1, ab1]) runs. If that fails, the next call starts at index 2, finds no later entries and
     * loads [an0] as a native group ending at 2.
     */
    public final void loadNext() {
        int index = currentIndex + 1;
        String[] items = config.settings.sourceChain;
        // Past the end of the chain, so there is nothing left to try and the loader goes idle.
        if (items == null || items.length <= index) {
            loading = false;
            return;
        }

        typePairs.clear();

        // An entry counts only if it splits into exactly one type and one unit id; anything else
        // is kept out of the group.
        String[] type = items[index].split(":");
        if (type.length == 2) {
            typePairs.add(type);
        }
        String lastType;
        // The type's last character picks the kind of ad: "1" leads to the interstitial branch,
        // "0" to the native branch. An empty or malformed type yields "", which matches neither.
        if (type.length == 2 && type[0].length() > 0) {
            lastType = type[0].substring(type[0].length() - 1);
        } else {
            lastType = "";
        }
        int limitType = index;
        // limitType is pre-incremented to the first index after the head entry; the else branch
        // relies on limitType - 1 being the head's index.
        if (items.length > ++limitType) {
            for (int i = limitType; i < items.length; i++) {
                String[] nextType = items[i].split(":");
                // While no valid head has been found, each later entry replaces the previous
                // candidate. Leading entries without a trailing 1 or 0 are therefore dropped from
                // the front until one qualifies.
                if (!"1".equals(lastType) && !"0".equals(lastType)) {
                    if (typePairs.size() > 0) {
                        typePairs.remove(typePairs.size() - 1);
                    }
                    if (nextType.length == 2) {
                        typePairs.add(nextType);
                    }
                    if (nextType.length == 2 && nextType[0].length() > 0) {
                        lastType = nextType[0].substring(nextType[0].length() - 1);
                    } else {
                        lastType = "";
                    }
                    if (i == items.length - 1) {
                        // A valid last entry is a group of its own.
                        if ("1".equals(lastType) || "0".equals(lastType)) {
                            loadInterstitialChain(i, typePairs);
                        } else {
                            // Even the final entry lacks a trailing 1 or 0, so the chain ends
                            // without any request.
                            Log.i("InterstitialLoader", "最后一个类型校验不通过");
                            loading = false;
                        }
                    }
                } else {
                    // Malformed entries inside a group are skipped without ending the group; a
                    // malformed last entry ends the chain, so the group collected so far loads.
                    if (nextType.length != 2) {
                        if (i == items.length - 1) {
                            loadInterstitialChain(i, typePairs);
                        }
                        continue;
                    }
                    // Membership uses contains, not a suffix check, so a type holding the marker
                    // character anywhere joins. The first non-member closes the group at i - 1, so
                    // the next loadNext starts at that entry.
                    if (!nextType[0].contains(lastType)) {
                        loadInterstitialChain(i - 1,
                                typePairs);
                        return;
                    }
                    typePairs.add(nextType);

                    if (i == items.length - 1) {
                        loadInterstitialChain(i,
                                typePairs);
                    }
                }
            }
        } else {
            // Single remaining entry: it loads alone if its type ends in 1 or 0, with limitType -
            // 1 equal to index.
            if ("1".equals(lastType) || "0".equals(lastType)) {
                loadInterstitialChain(limitType - 1,
                        typePairs);
            } else {
                loading = false;
            }
        }
    }

    /**
     * Setting currentIndex first means every later loadNext, whether from a failure or from the
     * fallback below, resumes after this group. A group whose head type contains "1" becomes an
     * interstitial request; any other group goes to loadNativeChain.
     */
    private void loadInterstitialChain(int indexType,
            List<String[]> types) {
        currentIndex = indexType;
        // flag stays true until some entry names a network this branch knows, namely "an" or "ab".
        boolean flag = true;
        if (types.get(0)[0].contains("1")) {
            loading = true;
            InterstitialLoader.Builder builder =
                    new InterstitialLoader.Builder(context, placementId);

            long timeoutDuration = config.settings.timeoutDuration;
            final PoolConfig poolConfig = config.settings.poolConfig;

            for (int i = 0; i < types.size(); i++) {
                String type = types.get(i)[0];
                String unitId = types.get(i)[1];

                // The network code is the text before the first "1", e.g. "an1" gives "an".
                // Entries with no "1", or with an empty prefix such as plain "1", add nothing.
                int index = type.indexOf("1");

                if (index == -1) {
                    continue;
                }

                String loadType = type.substring(0, index);
                InterstitialPlatformConfig platformConfig;
                Map<String, Object> serverDateParams;
                if (!TextUtils.isEmpty(loadType)) {
                    if ("an".equals(loadType)) {
                        serverDateParams = new HashMap<>();
                        serverDateParams.put("placement_id",
                                unitId);
                        serverDateParams.put("timeout_duration",
                                timeoutDuration);
                        // Both recognised networks get the same three parameters: the unit id, the
                        // chain-wide timeout and a network weight of -1f.
                        serverDateParams.put("network_weight", -1f);
                        platformConfig =
                                new InterstitialPlatformConfig(
                                        InterstitialAdPlatform.FACEBOOK_INTERSTITIAL, serverDateParams);
                        builder.platformConfigs.add(platformConfig);
                        flag = false;
                    } else if ("ab".equals(loadType)) {
                        serverDateParams = new HashMap<>();
                        serverDateParams.put("placement_id",
                                unitId);
                        serverDateParams.put("timeout_duration",
                                timeoutDuration);
                        serverDateParams.put("network_weight", -1f);
                        platformConfig =
                                new InterstitialPlatformConfig(
                                        InterstitialAdPlatform.ADMOB_INTERSTITIAL, serverDateParams);
                        builder.platformConfigs.add(platformConfig);
                        flag = false;
                    }
                }
            }

            // No recognised network in the group: skip to the next group instead of building an
            // empty loader.
            if (flag) {
                restart();
            } else {
                // sourceParams, when present, is parsed into the builder's timeout map before
                // build() is called.
                String unitIdStr = config.settings.sourceParams;
                HashMap<String, Long> timeoutMap = builder.timeouts;
                if (!TextUtils.isEmpty(unitIdStr) && timeoutMap != null) {
                    TimeoutParser.parse(timeoutMap, unitIdStr);
                }
                interstitialLoader =
                        builder.build();
                InterstitialLoader interstitialResult = interstitialLoader;
                InterstitialAdListener callback =
                        new InterstitialAdListener() {
                            @Override
                            public void onLoaded(InterstitialAd result) {
                                // Success ends loading for this placement. The result goes to the
                                // Listener first and is then cached under the placement id; a null
                                // ad is routed into onFailed with NETWORK_RETURN_NULL_RESULT.
                                loading = false;
                                if (result != null) {
                                    LoadResult loadResult =
                                            new LoadResult(context, placementId,
                                                    poolConfig.options.showType,
                                                    poolConfig.options.clickablePlatforms);
                                    loadResult.interstitialAd = (result);
                                    handleResult(loadResult);
                                    AdCache.getInstance()
                                            .put(placementId,
                                                    loadResult);
                                } else {
                                    onFailed(
                                            InterstitialErrorCode.NETWORK_RETURN_NULL_RESULT);
                                }
                            }

                            @Override
                            public void onFailed(final InterstitialErrorCode errorCode) {
                                // A failure falls through to the next group, because loadNext
                                // resumes after currentIndex.
                                recordPlatform();
                                errorCode.toString();
                                loadNext();
                            }
                        };
                // The listener is attached before the controller is started below.
                interstitialResult.controller.listener = callback;
                InterstitialLoadController interstitialAd = interstitialLoader.controller;
                // The controller is started only when it is not already loading. It logs a load
                // event only when stats are configured, an event exists and the context is still
                // held.
                if (!interstitialAd.loading) {
                    Context loaderContext = interstitialAd.contextRef.get();
                    LoadEvent loadEvent = interstitialAd.loadEvent;
                    if (StatsConfig.getInstance() != null && loadEvent != null && loaderContext != null) {
                        StatsLogger.getInstance().log(loadEvent.params, 50476405);
                    }
                    // Resetting the position and completed flag makes the controller try its
                    // platform configs from the first one; with none it reports INVALID_PARAMETER
                    // instead.
                    interstitialAd.currentIndex = 0;
                    interstitialAd.completed = false;
                    if (interstitialAd.platformConfigs.size() > 0) {
                        interstitialAd.loading = true;
                        interstitialAd.loadNext();
                    } else {
                        interstitialAd.notifyFailed(InterstitialErrorCode.INVALID_PARAMETER);
                    }
                }
                // Reached whether or not the controller was started here.
                notifyLoaded(true);
            }
        } else {
            loadNativeChain(types);
        }
    }

    /**
     * Follows the interstitial branch, but the network code is the text before the first "0" and
     * more networks are accepted.
     */
    private void loadNativeChain(List<String[]> combTypes) {
        loading = true;

        final PoolConfig poolConfig = config.settings.poolConfig;
        long expireDuration = poolConfig.options.expireDuration;

        boolean enableCache = poolConfig.options.enableCache;
        long timeoutDuration = config.settings.timeoutDuration;

        NativeLoader.Builder builder =
                new NativeLoader.Builder(context, placementId);
        // Stays true until a source is actually added; it then decides between falling through to
        // the next group and loading.
        boolean interruptLoadSource = true;
        for (int i = 0; i < combTypes.size(); i++) {
            String type = combTypes.get(i)[0];
            String unitId = combTypes.get(i)[1];

            int index = type.indexOf("0");
            if (index == -1) {
                continue;
            }
            String loadType = type.substring(0, index);

            if (!TextUtils.isEmpty(loadType)) {
                /**
                 * Facebook
                 */
                if ("an".equals(loadType)) {
                    interruptLoadSource = false;
                    builder.addFacebook(unitId, timeoutDuration);
                }
                /**
                 * Admob
                 */
                else if ("ab".equals(loadType)) {
                    interruptLoadSource = false;
                    builder.addAdmob(unitId, timeoutDuration);
                }
                /**
                 * Union - 联运
                 */
                else if ("un".equals(loadType)) {
                    // Union sources need a positive integer layout id; a non-numeric or
                    // non-positive id adds nothing.
                    try {
                        int layoutId = Integer.parseInt(unitId);
                        if (layoutId > 0) {
                            interruptLoadSource = false;
                            builder.addUnionOffer(layoutId, timeoutDuration);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                /**
                 * Union - 内部推荐
                 */
                else if ("unr".equals(loadType)) {
                    try {
                        int layoutId = Integer.parseInt(unitId);
                        if (layoutId > 0) {
                            interruptLoadSource = false;
                            builder.addUnionRecommend(layoutId, timeoutDuration);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                /**
                 * my Target
                 */
                else if ("ta".equals(loadType)) {
                    try {
                        // This local int shadows the placementId field. Any integer, including
                        // zero or negative, is accepted.
                        int placementId = Integer.parseInt(unitId);
                        interruptLoadSource = false;
                        builder.addMyTarget(placementId, timeoutDuration);
                    } catch (NumberFormatException ignored) {
                    }
                }
                /**
                 * Applovin
                 */
                else if ("al".equals(loadType)) {
                    interruptLoadSource = false;
                    builder.addAppLovin(unitId, timeoutDuration);
                }
                else if ("mp".equalsIgnoreCase(loadType)) {
                    interruptLoadSource = false;
                    builder.addMpSource(unitId, timeoutDuration);
                }
                else if ("ath".equalsIgnoreCase(loadType)) {
                    interruptLoadSource = false;
                    builder.addAthSource(unitId, timeoutDuration);
                }
            }
        }

        // Nothing usable in this group, so move on, as the interstitial branch does through
        // restart.
        if (interruptLoadSource) {
            loadNext();
        } else {
            NativeRequestParams.Builder requestBuilder =
                    new NativeRequestParams.Builder();
            // Icon and cover drawing are always requested; cache use and expiry come from the pool
            // options.
            boolean isDrawIcon = true;
            boolean isDrawCover = true;
            requestBuilder.drawIcon = isDrawIcon;
            requestBuilder.drawCover = isDrawCover;

            requestBuilder.enableCache = enableCache;
            requestBuilder.expireDuration = expireDuration;

            requestBuilder.clickablePlatforms = poolConfig.options.clickablePlatforms;

            String unitIdStr = config.settings.sourceParams;
            nativeLoader = builder.setRequestParams(requestBuilder.setSourceParams(unitIdStr).build())
                    .build();
            nativeLoader.setListener(new NativeAdListener() {
                @Override
                public void onLoaded(NativeAd nativeAd) {
                    // A non-null ad is reported and then cached, as in the interstitial listener.
                    // A null ad becomes NETWORK_RETURN_NULL_RESULT and falls through to the next
                    // group.
                    loading = false;
                    if (nativeAd != null) {
                        LoadResult loadResult =
                                new LoadResult(context, placementId,
                                        poolConfig.options.showType,
                                        poolConfig.options.nativeStyle,
                                        poolConfig.options.layoutType,
                                        poolConfig.options.clickablePlatforms);
                        loadResult.nativeAd = (nativeAd);
                        handleResult(loadResult);
                        AdCache.getInstance()
                                .put(placementId,
                                        loadResult);
                    } else {
                        onFailed(ErrorCode.NETWORK_RETURN_NULL_RESULT);
                    }
                }

                @Override
                public void onFailed(final ErrorCode errorCode) {
                    recordPlatform();
                    errorCode.toString();
                    loadNext();
                }
            });

            nativeLoader.load();
            // Called right after load() is started, before any callback result is known.
            notifyLoaded(false);
        }
    }

    /**
     * Only forwards to loadNext; currentIndex already points at the end of the skipped group.
     */
    private void restart() {
        loadNext();
    }

    public void recordPlatform() {
        // Sets the shared lastPlacement only while it is still -1 and only when the cache policy
        // reports a non-zero placement. Once set, later calls leave it unchanged.
        if (cachePolicy != null && lastPlacement == -1 && cachePolicy.getPlacement() != 0) {
            lastPlacement = cachePolicy.getPlacement();
        }
    }

    /**
     * Receives each successfully loaded LoadResult before it is put into AdCache.
     */
    public interface Listener {
        void onResult(LoadResult result);
    }
}
