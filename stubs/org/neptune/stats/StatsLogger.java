package org.neptune.stats;

import android.os.Bundle;

import org.alex.analytics.biz.logging.core.EventLogger;

/**
 * Stand-in for the neptune library's stats (its back end is not rebuilt): each event goes to the
 * analytics back-end stand-in under its category.
 */
public final class StatsLogger {

    private StatsLogger() {
    }

    public static void log(int id, String category, Bundle extra) {
        EventLogger.create(category).log(id, extra);
    }
}
