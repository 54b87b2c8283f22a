package app.gate;

import android.content.Context;

import app.lifecycle.NoxManager;
import app.tracking.ClickTracker;

import com.nox.Action;
import com.nox.data.NoxInfo;

/**
 * Run when the user takes an update from its notification: records the tap and opens the update.
 */
public final class NotificationCallback implements Action<Context> {

    private final NoxInfo info;

    public NotificationCallback(NoxInfo info, String source) {
        this.info = info;
    }

    @Override
    public boolean perform(Context context) {
        ClickTracker.track(context, info);
        NoxManager.launch(context, info);
        return true;
    }
}
