/*
 * Starts ad loads for one ad source, picking the task type once at construction from the unit
 * config's strategy flags. Each loadAd call creates, initialises and starts a new task, and keeps
 * it only by weak reference.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.nativeads.config.NativeConfig;

final class NativeAdLoader {
    private Context context;
    AdSource adSource;
    private boolean preferCache;
    private boolean useBatch;

    List<WeakReference<AdLoadTask>> loaders = null;

    NativeConfig config;

    public NativeAdLoader(Context context, AdSource adSource) {
        this.context = context;
        this.adSource = adSource;
        loaders = new ArrayList<>();
        preferCache = adSource.unitConfig.strategy.flags.preferCache;
        // Batch loading needs both the flag and at least one batch source; with an empty source
        // list the cache or network path is used.
        useBatch = adSource.unitConfig.strategy.flags.batchEnabled && !adSource.unitConfig.batchSources.isEmpty();
    }

    final void loadAd() {
        // Batch loading wins over the cache, the cache over a plain network load
        AdLoadTask task;
        if (useBatch) {
            task = new BatchLoadTask(context, adSource);
        } else if (preferCache) {
            task = new CacheLoadTask(context, adSource);
        } else {
            task = new NetworkLoadTask(context, adSource);
        }

        // The weak references don't keep tasks from being collected, but cleared entries stay in
        // the list.
        loaders.add(new WeakReference<>(task));
        task.init(config);
        task.start();
    }
}
