/*
 * Forwards numbered analytics events and their optional extras to a shared event logger, skipping
 * them when the logger is null.
 */
package com.ixlefen.flashlight.analytics;

import android.os.Bundle;

import org.alex.analytics.biz.logging.core.EventLogger;

public final class LachesisReporter {
    private static EventLogger logger = EventLogger.create("Lachesis");

    public static void log(int id, Bundle extra) {
        if (logger != null) {
            logger.log(id, extra);
        }
    }
}
