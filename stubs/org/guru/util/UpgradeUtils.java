/*
 * A notification tap broadcasts ACTION_UPGRADE to the app's own package, where a_2.a(context,
 * intent) calls startUpgrade. Both methods read GuruSdk.getInstance(), so GuruSdk.init must have
 * run first. The apk goes through UpgradeManager.download into a .part file that is then renamed.
 * Any failure posts the network-error toast on the main thread.
 */
package org.guru.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.URL;

import org.guru.GuruSdk;
import org.guru.core.UpgradeManager;
import org.guru.openapi.AbstractPlayReceiver;
import org.guru.openapi.AbstractStatListener;
import org.guru.update.data.model.UpdateInfo;
import org.guru.update.data.model.UpgradeResources;

/**
 * Replacement for the update library's upgrade steps: the update notification, whose tap goes to
 * the app's play receiver, and the download of the new apk, which is then handed to the installer.
 */
public final class UpgradeUtils {

    private static final String CHANNEL = "update";

    private UpgradeUtils() {
    }

    /**
     * Posts the update notification under the id when the info has an update and may prompt, or
     * always when forced.
     */
    public static void showNotification(Context context, UpdateInfo info, int id, boolean force) {
        if (info == null || (!force && !(info.hasUpdate() && info.isPromptEnabled()))) {
            return;
        }
        UpgradeResources res = GuruSdk.getInstance().operator.resources;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(res.notificationTickerRes), NotificationManager.IMPORTANCE_DEFAULT));
        Intent tap = new Intent(AbstractPlayReceiver.ACTION_UPGRADE).setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(res.smallIconRes)
                .setTicker(context.getString(res.notificationTickerRes))
                .setContentTitle(context.getString(res.notifyTitleRes))
                .setContentText(context.getString(res.notifyMessageRes))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
    }

    /**
     * Downloads the info's apk into the cache dir on external storage, in the background, then
     * opens it with the installer.
     */
    public static void startUpgrade(final Context context, final UpdateInfo info) {
        final GuruSdk sdk = GuruSdk.getInstance();
        ToastUtils.show(context, context.getString(sdk.operator.resources.startDownloadRes));
        if (sdk.config.statListener != null) {
            sdk.config.statListener.notifyEvent(AbstractStatListener.EVENT_DOWNLOAD);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File apk = new File(Environment.getExternalStorageDirectory(),
                            sdk.config.cacheDir + "/" + context.getPackageName() + "-" + info.versionName + ".apk");
                    UpgradeManager.download(new URL(info.apkUrl), apk);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent install = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(install);
                            } catch (RuntimeException ignored) {
                                // no installer here
                            }
                        }
                    });
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context, context.getString(sdk.operator.resources.networkErrorRes));
                        }
                    });
                }
            }
        }, "guru-download").start();
    }
}
