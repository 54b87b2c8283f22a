package com.peltevio.sdk.push;

import org.alex.analytics.biz.logging.core.EventLogger;

/**
 * The push SDK's entry: its events go to the analytics back end.
 */
public final class PushSdk {

    private static final EventLogger LOG_WATCHER = EventLogger.create("PushSdk");

    private PushSdk() {
    }

    public static EventLogger getAlexLogWatcher() {
        return LOG_WATCHER;
    }
}
