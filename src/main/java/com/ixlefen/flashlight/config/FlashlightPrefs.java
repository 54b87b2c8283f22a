package com.ixlefen.flashlight.config;

import android.content.Context;

import org.obvabex.common.env.PropFileImpl;

/**
 * The app's own settings, from flashlight.prop (the update server's hosts and path among them).
 */
public final class FlashlightPrefs extends PropFileImpl {

    private static final String FILE_NAME = "flashlight.prop";

    private static volatile FlashlightPrefs instance;

    private FlashlightPrefs(Context context) {
        super(context, FILE_NAME, null, false);
    }

    public static FlashlightPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (FlashlightPrefs.class) {
                if (instance == null) {
                    instance = new FlashlightPrefs(context);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the instance, so later readers see the updated file.
     */
    public static void reload(Context context) {
        synchronized (FlashlightPrefs.class) {
            instance = new FlashlightPrefs(context);
        }
    }

    /**
     * Whether the named file, or path, is this settings file.
     */
    public static boolean isConfigFile(String name) {
        return name.contains(FILE_NAME);
    }

    public String getString(String key) {
        return get(key);
    }
}
