/*
 * Hooks the app into the update library's lifecycle. On init it checks, on the thread pool,
 * whether the system restricts the context and, if not, schedules a pending service intent that
 * asks TorchService to run its activate operation. On ready it caches the preferences, and it
 * builds the upgrade download URL from preference values.
 */
package com.ixlefen.flashlight.guru;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixlefen.flashlight.TorchService;
import com.ixlefen.flashlight.config.FlashlightPrefs;

import org.guru.openapi.AbstractGuruLibOperator;
import org.guru.openapi.ConfigUpdateCallback;
import org.guru.update.data.model.UpgradeResources;
import org.obvabex.common.thread.ThreadPool;
import org.obvabex.common.utils.SystemUtils;
import org.venus.Activator;

public class BoosterGuruLibOperator extends AbstractGuruLibOperator {
    FlashlightPrefs prefs;

    public BoosterGuruLibOperator(Context context, ConfigUpdateCallback callback, UpgradeResources.Builder resources) {
        super(context, callback, resources);
    }

    @Override
    protected final void init() {
        super.init();
        // Runs on the thread pool, so the restriction check and the activation setup stay off the
        // calling thread; nothing is scheduled when the context is reported as restricted.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override // Runnable
            public final void run() {
                if (!SystemUtils.isRestricted(BoosterGuruLibOperator.this.context)) {
                    Activator.init(BoosterGuruLibOperator.this.context);
                    Intent intent = new Intent(BoosterGuruLibOperator.this.context, TorchService.class);
                    intent.setAction(TorchService.ACTION_SERVICE_OPERATION);
                    intent.putExtra(TorchService.EXTRA_OPERATION_INDEX, TorchService.OPERATION_ACTIVATE);
                    // The request code matches the operation index extra. FLAG_UPDATE_CURRENT gives
                    // an existing pending intent with this code the new extras.
                    PendingIntent service = PendingIntent.getService(BoosterGuruLibOperator.this.context, TorchService.OPERATION_ACTIVATE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Activator activator = new Activator(BoosterGuruLibOperator.this.context);
                    activator.scheduleActivation(service);
                }
            }
        });
    }

    @Override
    protected final void onReady() {
        super.onReady();
        // prefs is set only once the library reports ready; getUpgradeUrl does not read it and
        // fetches its own instance.
        prefs = FlashlightPrefs.getInstance(context);
    }

    @Override
    public final String getUpgradeUrl() {
        FlashlightPrefs config = FlashlightPrefs.getInstance(context);
        // picks one of the two configured hosts at random
        String host = config.getString("upgrade.url.host" + (System.currentTimeMillis() % 2 + 1));
        String path;

        path = config.getString("upgrade.url.path");
        // The path is appended right after the host, so the stored path needs its own leading
        // slash.
        return "https://" + host + path;
    }

}
