package com.ixlefen.flashlight.analytics;

import android.content.Context;

import org.obvabex.common.env.PropFileImpl;

/**
 * The analytics settings, from xal_config.prop.
 */
public final class ConfigLoader extends PropFileImpl {

    private static volatile ConfigLoader instance;

    private ConfigLoader(Context context) {
        super(context, "xal_config.prop", null, false);
    }

    /**
     * Replaces the settings with the updated file's.
     */
    public static void reload(Context context) {
        synchronized (ConfigLoader.class) {
            instance = new ConfigLoader(context);
        }
    }
}
