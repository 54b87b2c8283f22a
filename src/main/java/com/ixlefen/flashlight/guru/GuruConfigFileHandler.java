/*
 * Reacts to the update library reporting a refreshed config file by reloading the matching in-app
 * config on the thread pool. The file name selects at most one loader: the preference config check
 * is tried first, then substring matches for the clean-ads, boost-ads, xal_config and roller-strip
 * ad property files, in that order. Null or empty names, and names that match none of these, are
 * ignored.
 */
package com.ixlefen.flashlight.guru;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.flashlight.analytics.ConfigLoader;
import com.ixlefen.flashlight.config.FlashlightPrefs;
import com.ixlefen.flashlight.stark.ads.config.RollerAdsLoader;

import org.guru.openapi.ConfigUpdateCallback;
import org.obvabex.common.thread.ThreadPool;
import org.lormetor.notify.clean.ads.BoostAdConfig;
import org.lormetor.notify.clean.ads.CleanAdConfig;

public final class GuruConfigFileHandler extends ConfigUpdateCallback {
    Context appContext;

    public GuruConfigFileHandler(Context context) {
        // Keeps the application context so the queued reload tasks do not hold a shorter-lived
        // context.
        appContext = context.getApplicationContext();
    }

    @Override
    protected final void onFileUpdated(String fileName) {
        // Because the checks form an else-if chain, a name containing two markers triggers only
        // the first match.
        if (!TextUtils.isEmpty(fileName)) {
            if (FlashlightPrefs.isConfigFile(fileName)) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public final void run() {
                        FlashlightPrefs.reload(appContext);
                    }
                });
            } else if (fileName.contains("notify_clean_ads.prop")) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public final void run() {
                        CleanAdConfig.reset(appContext);
                    }
                });
            } else if (fileName.contains("notify_boost_ads.prop")) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public final void run() {
                        BoostAdConfig.reset(appContext);
                    }
                });
            } else if (fileName.contains("xal_config.prop")) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public final void run() {
                        ConfigLoader.reload(appContext);
                    }
                });
            } else if (fileName.contains("roller_strip_ads.prop")) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public final void run() {
                        RollerAdsLoader.reload(appContext);
                    }
                });
            }
        }
    }
}
