package com.azck;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nox.data.NoxInfo;

import org.json.JSONObject;

/**
 * Replacement for the nox library's notification receiver: the pending intents of an update
 * notification come back here. A tap opens the update's download link; a dismissal does nothing.
 */
public class UniversalReceiver extends BroadcastReceiver {

    static final String ACTION_DELETE = "com.azck.action.DELETE";
    static final String ACTION_OPEN = "com.azck.action.OPEN";
    static final String EXTRA_INFO = "azck_info";

    public static PendingIntent getRichIntent(Context context, NoxInfo info, long notificationId, String source) {
        return pending(context, ACTION_OPEN, info, notificationId, source, 1);
    }

    public static PendingIntent getAdminIntent(Context context, NoxInfo info, long notificationId, String source) {
        return pending(context, ACTION_OPEN, info, notificationId, source, 2);
    }

    public static PendingIntent getNotifyIntent(Context context, NoxInfo info, long notificationId, String source) {
        return pending(context, ACTION_OPEN, info, notificationId, source, 3);
    }

    public static PendingIntent getDefaultIntent(Context context, NoxInfo info, long notificationId, String source) {
        return pending(context, ACTION_OPEN, info, notificationId, source, 4);
    }

    public static PendingIntent getDeleteIntent(Context context, NoxInfo info, long notificationId, String source) {
        return pending(context, ACTION_DELETE, info, notificationId, source, 5);
    }

    private static PendingIntent pending(Context context, String action, NoxInfo info, long notificationId,
                                         String source, int kind) {
        Intent intent = new Intent(context, UniversalReceiver.class).setAction(action)
                .putExtra(EXTRA_INFO, info.toJson()).putExtra("source", source);
        return PendingIntent.getBroadcast(context, (int) notificationId * 8 + kind, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_OPEN.equals(intent.getAction())) {
            return;
        }
        try {
            NoxInfo info = NoxInfo.fromJson(new JSONObject(intent.getStringExtra(EXTRA_INFO)), null);
            if (info.hasLink()) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception ignored) {
            // a broken extra opens nothing
        }
    }
}
