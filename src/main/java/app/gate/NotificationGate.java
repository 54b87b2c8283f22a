package app.gate;

import android.app.NotificationManager;
import android.content.Context;

import com.nox.data.NoxInfo;

/**
 * Whether update notifications may be posted.
 */
public final class NotificationGate {

    private NotificationGate() {
    }

    public static boolean canShow(Context context, NoxInfo info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }

    /**
     * Whether notifications with the info's own images are wanted.
     */
    public static boolean isRichEnabled(Context context) {
        return canShow(context, null);
    }
}
