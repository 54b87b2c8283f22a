/*
 * Configures the update library with the app's package id and version, its cache directory,
 * automatic checking, and the stat and toast classes defined beside it.
 */
package com.ixlefen.flashlight.guru;

import android.content.Context;

import org.guru.GuruConfig;

public final class GuruUpdateConfig extends GuruConfig.Builder {
    public GuruUpdateConfig(Context context) {
        super(context, "com.ixlefen.flashlight", "2.0.1.1002");
    }

    @Override
    public final GuruConfig build() {
        cacheDir = "/emoji/flashlight/cache";
        autoCheck = true;
        statListenerClass = GuruStatListener.class;
        toastPresenterClass = GuruToastPresenter.class;
        return super.build();
    }
}
