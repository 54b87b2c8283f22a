/*
 * Sends each plugin action that a page calls to the analytics logger as one event, through a
 * single shared instance. The action name goes into a Bundle under action_s and is logged with the
 * fixed event id held in EVENT_PLUGIN_ACTION.
 */
package org.ellalor.chaos.plugin;

import android.os.Bundle;

import com.chaos.library.PluginCallback;

import org.alex.analytics.biz.logging.core.EventLogger;

/**
 * Reports the plugin actions that pages call to the analytics back end.
 */
public final class PluginHub {

    private static final PluginHub INSTANCE = new PluginHub();
    static final int EVENT_PLUGIN_ACTION = 67244405;

    private final EventLogger logger = EventLogger.create("PluginHub");

    private PluginHub() {
    }

    public static PluginHub getInstance() {
        return INSTANCE;
    }

    public void report(String action, PluginCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", action);
        logger.log(EVENT_PLUGIN_ACTION, bundle);
    }
}
