package com.zalrelin.core.config;

import android.content.Context;

/**
 * The guide core's config: the application context that its parts share, set by init.
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private Context context;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

}
