/*
 * Runs once per process start and wires the libraries in a fixed order: the library context, then
 * activity tracking, one reporter shared by both analytics proxies, the Guru update SDK, the nox
 * update library and the push handler.
 */
package com.ixlefen.flashlight;

import android.app.Application;

import app.lifecycle.ActivityTracker;
import app.lifecycle.NoxManager;

import com.ixlefen.flashlight.analytics.AlexReporter;
import com.ixlefen.flashlight.guru.BoosterGuruLibOperator;
import com.ixlefen.flashlight.guru.GuruConfigFileHandler;
import com.ixlefen.flashlight.guru.GuruResourceConfig;
import com.ixlefen.flashlight.guru.GuruUpdateConfig;
import com.ixlefen.flashlight.guru.GuruUpdateListener;
import com.ixlefen.flashlight.push.PushUrlHandler;
import com.peltevio.sdk.push.PushHandlerRegistry;

import org.galvalor.stark.openapi.StarkEventsReporter;
import org.guru.GuruSdk;
import org.obvabex.common.XalContext;
import org.zenbeno.alexcommonproxy.ProxyAlexLogger;

/**
 * Sets up the libraries that the app's screens and services use: the library context, activity
 * tracking, the analytics reporters, the two update libraries and the push handler.
 */
public class FlashlightApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        XalContext.install(this, 1002, "2.0.1.1002", false, getPackageName(),
                R.string.app_name, R.mipmap.ic_launcher);
        ActivityTracker.register(this);
        // One instance takes both the common proxy's events and the ad library's, so both reach
        // the same back end.
        AlexReporter reporter = new AlexReporter();
        ProxyAlexLogger.init(reporter);
        StarkEventsReporter.init(reporter);
        GuruSdk.init(this, new GuruUpdateConfig(this).build(),
                new BoosterGuruLibOperator(this, new GuruConfigFileHandler(this), new GuruResourceConfig(this)),
                new GuruUpdateListener(this));
        // Comes after GuruSdk.init because the nox config's check URL is read from GuruSdk's
        // operator.
        NoxManager.init(this);
        PushHandlerRegistry.register(new PushUrlHandler(this));
    }
}
