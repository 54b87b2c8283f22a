/*
 * Posts one notification per call from NotificationData: the info's title and message, the large
 * icon, the tap and dismiss intents, and the banner as an expanded picture when there is one.
 */
package app.render;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import app.lifecycle.NotificationHandler;

import com.ixlefen.flashlight.R;

/**
 * Posts an update info's notification: its texts, its icon, and its banner as a big picture.
 */
public final class NotificationRenderer {

    static final String CHANNEL = "nox_update";

    private NotificationRenderer() {
    }

    public static void show(Context context, NotificationHandler.NotificationData data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every show; re-creating an existing channel id adds no second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.update_notification_ticker), NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher_notify)
                .setContentTitle(data.info.title)
                .setContentText(data.info.message)
                .setLargeIcon(data.icon)
                .setContentIntent(data.contentIntent)
                .setDeleteIntent(data.actionIntent)
                .setAutoCancel(true);
        if (data.banner != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(data.banner));
        }
        // The long id is cast to int; posting again with the same id replaces the earlier
        // notification.
        manager.notify((int) data.notificationId, builder.build());
    }
}
