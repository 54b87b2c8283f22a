package com.nox;

import android.content.Context;

/**
 * Replacement for the nox update library's config, which the app makes and installs: where to
 * check, how to load images, and when full-screen prompts may show.
 */
public abstract class NoxConfig {

    private static volatile NoxConfig installed;

    public static void install(NoxConfig config) {
        installed = config;
    }

    static NoxConfig installed() {
        return installed;
    }

    public abstract String getCheckUrl();

    public abstract ImageLoader getImageLoader();

    /**
     * Least time between two shows of the same prompt, in ms.
     */
    public abstract long getShowInterval();

    public abstract boolean isShowAllowed(Context context);
}
