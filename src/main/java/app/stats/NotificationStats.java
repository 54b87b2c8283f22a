package app.stats;

import android.content.Context;

import com.nox.data.NoxInfo;

import org.bridevo.prefs.PrefStore;

/**
 * When and how often each update info was shown, kept per info id.
 */
public final class NotificationStats {

    public static final class Keys {
        public static final String NAME = "nox_notification_stats";

        /**
         * Key of the time an info's notification was last rendered.
         */
        public static String keyOf(NoxInfo info) {
            return "render_time_" + info.id;
        }
    }

    private NotificationStats() {
    }

    public static long getLastShowTime(Context context, NoxInfo info) {
        return PrefStore.getLong(context, Keys.NAME, "show_time_" + info.id, 0L);
    }

    public static int getShowCount(Context context, NoxInfo info) {
        return (int) PrefStore.getLong(context, Keys.NAME, "show_count_" + info.id, 0L);
    }

    public static void recordShow(Context context, NoxInfo info) {
        PrefStore.setLong(context, Keys.NAME, "show_count_" + info.id, getShowCount(context, info) + 1);
        PrefStore.setLong(context, Keys.NAME, "show_time_" + info.id, System.currentTimeMillis());
    }
}
