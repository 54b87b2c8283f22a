package com.ixlefen.flashlight.stats.analytics;

import android.os.Bundle;

import org.alex.analytics.biz.logging.core.EventLogger;

/**
 * The app's analytics events, handed to the analytics back end. An event is a bundle with its name
 * under name_s and, when given, its category under category_s.
 */
public final class Analytics {

    /**
     * The back end's id of an operation event.
     */
    public static final int EVENT_OPERATION = 67244405;

    private static final EventLogger logger = EventLogger.create("Analytics");

    private Analytics() {
    }

    public static void logEvent(String name, String category) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        logEvent(category, bundle);
    }

    public static void logEvent(Bundle bundle) {
        logger.log(EVENT_OPERATION, bundle);
    }

    public static void logEvent(String category, Bundle bundle) {
        bundle.putString("category_s", category);
        logEvent(bundle);
    }
}
