/*
 * Logs one click event for an info under the neptune logger, with the info's id and URL and result
 * 1.
 */
package app.tracking;

import android.content.Context;

import com.nox.data.NoxInfo;

import org.neptune.stats.StatsLogger;

/**
 * Records that the user took an update info.
 */
public final class ClickTracker {

    public static final int EVENT_CLICK = 67262581;

    private ClickTracker() {
    }

    public static void track(Context context, NoxInfo info) {
        // Result 1 is EventFormatter's value for done.
        StatsLogger.log(EVENT_CLICK, "neptune", EventFormatter.build(info.id, info.url, 1));
    }
}
