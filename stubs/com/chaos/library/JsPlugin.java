package com.chaos.library;

import android.content.Context;

import com.chaos.library.plugin.PluginContext;

import org.json.JSONObject;

/**
 * Replacement for the JS bridge's plugin base: exec answers the page's calls of an action, at
 * once with its return value or later through the callback.
 */
public abstract class JsPlugin {

    public JsPlugin(Context context, PluginContext pluginContext) {
    }

    public abstract String getVersion();

    public abstract String exec(String action, JSONObject params, JsCallback callback);

    protected void destroy() {
    }

    /**
     * Called by the bridge when the page goes.
     */
    public final void release() {
        destroy();
    }
}
