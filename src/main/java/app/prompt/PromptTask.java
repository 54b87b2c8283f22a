package app.prompt;

import android.content.Context;

import app.tracking.ClickTracker;

import com.azck.AzckActivityWrapper;
import com.nox.Action;
import com.nox.data.NoxInfo;

/**
 * Shows the update info's full-screen prompt; when it comes from a notification tap, the tap is
 * recorded too.
 */
public final class PromptTask implements Action<Context> {

    private final NoxInfo info;
    private final boolean fromNotification;
    private final String source;

    public PromptTask(NoxInfo info, boolean fromNotification, String source) {
        this.info = info;
        this.fromNotification = fromNotification;
        this.source = source;
    }

    @Override
    public boolean perform(Context context) {
        if (fromNotification) {
            ClickTracker.track(context, info);
        }
        AzckActivityWrapper.open(context, info, source);
        return true;
    }
}
