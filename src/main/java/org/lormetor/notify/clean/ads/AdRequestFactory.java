/*
 * Turns a placement string into a configured request builder for the native ad library, with one
 * branch for each known placement. Each branch reads its settings the same way. A value comes
 * first from a local property file (CleanAdConfig or BoostAdConfig), with a hard-coded fallback.
 * That value is then passed as the default argument to a remote config lookup, and the lookup's
 * result is what gets used. Durations are stored in seconds and multiplied by 1000 to give
 * milliseconds. Any placement not matched returns null.
 */
package org.lormetor.notify.clean.ads;

import android.content.Context;
import android.text.TextUtils;

import org.galvalor.stark.nativeads.l;
import org.galvalor.stark.nativeads.m;

public final class AdRequestFactory {

    /**
     * placementId must be non-null because equals is called on it. Both callers shown call .a()
     * directly on the result, so they rely on passing one of the matched placements.
     */
    public static l.a_2 buildRequest(Context context, String placementId) {
        l.a_2 requestBuilder = null;
        Context appContext = context.getApplicationContext();
        if (placementId.equals("M-NotiCleanFull-FamilyRecom-0026")) {
            CleanAdConfig config = CleanAdConfig.getInstance(appContext);
            // Traced with no local or remote override: 20 goes to the remote lookup still in
            // seconds, and the product is 20 * 1000 = 20000 ms.
            long requestTimeout = config.getLong("notify.clean.recommend_timeout", 20L);
            requestTimeout = 1000L * config.props.getLong(config.context, "WsE4Fe", requestTimeout);
            // getInstance returns the same singleton unless reset replaced it in between.
            // Re-fetching it before each read picks up a replaced instance.
            config = CleanAdConfig.getInstance(appContext);
            long mWaitingTime = config.getLong("notify.clean.recommend_best_waiting_time", 5L);
            mWaitingTime = 1000L * config.props.getLong(config.context, "THZzck7", mWaitingTime);
            config = CleanAdConfig.getInstance(appContext);
            String strategy = config.getString(CleanAdConfig.KEY_RECOMMEND_STRATEGY, "");
            strategy = config.props.getString(config.context, "MGdg43U", strategy);
            config = CleanAdConfig.getInstance(appContext);
            int requestTypeValue = config.getInt(CleanAdConfig.KEY_RECOMMEND_REQUEST_TYPE, 1);
            // Only a final value of exactly 1 enables this flag. The recommend branch defaults to
            // 1, so the flag is on unless a local or remote value says otherwise.
            boolean singleSelectedStrategyEnabled = config.props.getInt(config.context, "oHBBdbG", requestTypeValue) == 1;

            // This branch sets flags a and b to false, whereas the other two branches set them
            // true. It sets no expiry value d.
            m.a_2 builder = new m.a_2();
            l.a_2 recommendBuilder = new l.a_2(appContext, placementId)
                    .d(strategy, requestTimeout);
            builder.b = false;
            builder.a = false;
            builder.e = mWaitingTime;
            builder.c = singleSelectedStrategyEnabled;
            requestBuilder = recommendBuilder.a(builder.a());
        } else if (placementId.equals("M-NotifyClean-Ads-Opz-0023")) {
            BoostAdConfig boostConfig = BoostAdConfig.getInstance(appContext);
            long mWaitingTime = boostConfig.getLong(BoostAdConfig.KEY_WAITING_TIME, 5L);
            mWaitingTime = 1000L * boostConfig.props.getLong(boostConfig.context, "carmmbO", mWaitingTime);
            boostConfig = BoostAdConfig.getInstance(appContext);
            long requestTimeout = boostConfig.getLong(BoostAdConfig.KEY_TIME_OUT, 20L);
            requestTimeout = 1000L * boostConfig.props.getLong(boostConfig.context, "SaXLFkX", requestTimeout);
            boostConfig = BoostAdConfig.getInstance(appContext);
            int requestTypeValue = boostConfig.getInt(BoostAdConfig.KEY_BOOST_REQUEST_TYPE, 0);
            boolean singleSelectedStrategyEnabled = boostConfig.props.getInt(boostConfig.context, "2bm3eL", requestTypeValue) == 1;
            boostConfig = BoostAdConfig.getInstance(appContext);
            // The strategy is read through a helper rather than getString. Its remote lookup takes
            // two keys.
            String strategy = org.galvalor.a.d_2.a(boostConfig
                    , BoostAdConfig.KEY_BOOST_STRATEGY, "");
            strategy = boostConfig.props.getSourceStrategyString(boostConfig.context, "7auseJ9", "nauTAQy", strategy);
            boostConfig = BoostAdConfig.getInstance(appContext);
            long mExpiredTime = boostConfig.getLong(BoostAdConfig.KEY_EXPIRED_TIME, 3600L);
            // The expiry defaults to 3600 s, so 3600 * 1000 = 3600000 ms. Here the multiplication
            // comes after the call, which gives the same product as multiplying first.
            mExpiredTime = boostConfig.props.getLong(boostConfig.context, "fh074P", mExpiredTime) * 1000L;
            boostConfig = BoostAdConfig.getInstance(appContext);
            String expiredSourceTime = boostConfig.get(BoostAdConfig.KEY_EXPIRED_TIME_M);
            // A null or empty local value becomes "", so the remote lookup never receives null.
            if (TextUtils.isEmpty(expiredSourceTime)) {
                expiredSourceTime = "";
            }
            expiredSourceTime = boostConfig.props.getString(boostConfig.context, "tG7c9WR", expiredSourceTime);

            l.a_2 boostBuilder = new l.a_2(appContext, placementId)
                    .d(strategy, requestTimeout);
            m.a_2 builder = new m.a_2();
            builder.a = true;
            builder.b = true;
            builder.c = singleSelectedStrategyEnabled;
            builder.e = mWaitingTime;
            builder.d = mExpiredTime;
            requestBuilder = boostBuilder.a(builder.a(expiredSourceTime).a());
        } else if (placementId.equals("M-NotiCleaner-S-0013")
                || placementId.equals("M-NotiCleanFull-S-0025")) {
            // This branch serves the two clean placements, which share one configuration.
            CleanAdConfig config = CleanAdConfig.getInstance(appContext);
            String strategy = org.galvalor.a.d_2.a(config
                    , CleanAdConfig.KEY_AD_SOURCES_STRATEGY, "");
            // Fall back to the other strategy keys while unset
            if (TextUtils.isEmpty(strategy)) {
                // Only the key string is borrowed from BoostAdConfig. The value is still read from
                // the clean property file.
                strategy = org.galvalor.a.d_2.a(config
                        , BoostAdConfig.KEY_BOOST_STRATEGY, "");
            }
            if (TextUtils.isEmpty(strategy)) {
                strategy = org.galvalor.a.d_2.a(config
                        , CleanAdConfig.KEY_AD_SOURCE_STRATEGY, "");
            }
            // The remote lookup gets whichever of the three keys gave a non-empty value, or "" if
            // none did.
            strategy = config.props.getSourceStrategyString(config.context, "MPaX7Xt", "OIY1IE", strategy);

            config = CleanAdConfig.getInstance(appContext);
            long mWaitingTime = config.getLong(CleanAdConfig.KEY_WAITING_TIME, 5L);
            mWaitingTime = 1000L * config.props.getLong(config.context, "9HhkKwV", mWaitingTime);
            config = CleanAdConfig.getInstance(appContext);
            long requestTimeout = config.getLong(CleanAdConfig.KEY_TIME_OUT, 20L);
            requestTimeout = 1000L * config.props.getLong(config.context, "0x34w9", requestTimeout);
            config = CleanAdConfig.getInstance(appContext);
            int requestTypeValue = config.getInt(CleanAdConfig.KEY_CLEAN_REQUEST_TYPE, 0);
            boolean singleSelectedStrategyEnabled = config.props.getInt(config.context, "8PcBP4w", requestTypeValue) == 1;
            config = CleanAdConfig.getInstance(appContext);
            // This defaults to 1, so the check flag stays true unless a local or remote value
            // other than 1 is set.
            int checkFbAppEnable = config.getInt(CleanAdConfig.KEY_CHECK_FB_APP_ENABLE, 1);
            boolean fbStatusEnable = config.props.getInt(config.context, "gmPjep", checkFbAppEnable) == 1;
            config = CleanAdConfig.getInstance(appContext);
            long expiredTime = config.getLong(CleanAdConfig.KEY_EXPIRED_TIME, 3600L);
            // The default is 3600 s, which becomes 3600000 ms.
            expiredTime = config.props.getLong(config.context, "cURcse", expiredTime) * 1000L;
            config = CleanAdConfig.getInstance(appContext);
            String expiredTimeStr = config.getString(CleanAdConfig.KEY_EXPIRED_TIME_M, "");
            expiredTimeStr = config.props.getString(config.context, "bPXB0vk", expiredTimeStr);

            // Here the flags object is attached before strategy and timeout are set. The other two
            // branches do it in the reverse order.
            l.a_2 cleanBuilder = new l.a_2(appContext, placementId);
            m.a_2 builder = new m.a_2();
            builder.a = true;
            builder.b = true;
            builder.d = expiredTime;
            builder.c = singleSelectedStrategyEnabled;
            builder.e = mWaitingTime;
            builder.h = fbStatusEnable;
            requestBuilder = cleanBuilder.a(builder.a(expiredTimeStr).a())
                    .d(strategy, requestTimeout);
        }

        // This stays null when no branch matched.
        return requestBuilder;
    }
}
