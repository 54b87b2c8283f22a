/*
 * Handles an item under the "manual" method. A valid item that isn't notify-only opens directly
 * through the activity wrapper. Any other item is recorded when it is non-null and is then passed
 * to the notification router, even when it is null.
 */
package app.lifecycle;

import android.annotation.SuppressLint;
import android.content.Context;

import com.azck.AzckActivityWrapper;
import com.nox.NoxHandler;
import com.nox.data.NoxInfo;

/**
 * 手动触发器
 */
@SuppressLint("LongLogTag")
public final class ManualTrigger extends NoxHandler {
    public ManualTrigger(Context context) {
        super(context, "manual");
    }
    @Override
    public final void handle(NoxInfo info) {
        boolean autoLaunch = info != null && !info.isNotifyOnly() && info.isValid();
        if (!autoLaunch) {
            if (info != null){
                org.neptune.records.RecordHelper.record(context, info.id);
            }
            app.route.NotificationRouter.route(context, info);
        } else {
            AzckActivityWrapper.open(context, info, source);
        }
    }
}
