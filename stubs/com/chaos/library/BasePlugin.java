package com.chaos.library;

import android.content.Context;

import com.chaos.library.config.PluginConfig;

import org.json.JSONObject;

/**
 * Replacement for the JS bridge's declared-plugin base: exec answers the page's calls of an
 * action, at once with its return value or later through the callback.
 */
public abstract class BasePlugin {

    private final Context context;

    public BasePlugin(Context context, PluginConfig config) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract String exec(String action, JSONObject args, PluginCallback callback);

    public abstract String getVersion();
}
