package app.extras;

import android.content.Context;

import app.lifecycle.NoxManager;

import com.nox.Action;
import com.nox.data.NoxInfo;

/**
 * Run when the user takes an update from a rich notification: opens the update.
 */
public final class NotificationExtras implements Action<Context> {

    private final NoxInfo info;

    public NotificationExtras(NoxInfo info, String source) {
        this.info = info;
    }

    @Override
    public boolean perform(Context context) {
        NoxManager.launch(context, info);
        return true;
    }
}
