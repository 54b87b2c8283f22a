package app.route;

import android.content.Context;
import android.widget.Toast;

import com.ixlefen.flashlight.R;
import com.nox.NoxHandler;
import com.nox.data.NoxInfo;

/**
 * Where an update check's result goes when it is not opened at once: no info means no update, and
 * is said so; an info goes to the notification handler.
 */
public final class NotificationRouter {

    private NotificationRouter() {
    }

    public static void route(Context context, NoxInfo info) {
        if (info == null) {
            Toast.makeText(context, R.string.update_check_no_update, Toast.LENGTH_SHORT).show();
            return;
        }
        NoxHandler handler = NoxHandler.get("notification");
        if (handler != null) {
            handler.handle(info);
        }
    }
}
