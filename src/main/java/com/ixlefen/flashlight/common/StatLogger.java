package com.ixlefen.flashlight.common;

import org.alex.analytics.biz.logging.core.EventLogger;

/**
 * Counts the app's stat events by id in the analytics back end.
 */
public final class StatLogger {

    private static final EventLogger logger = EventLogger.create("StatLogger");

    private StatLogger() {
    }

    public static void log(int id) {
        logger.log(id, null);
    }
}
