/*
 * Gives the update library the app's cache directory, TorchService as its service class, and the
 * string and icon resources its dialogs and notifications use.
 */
package com.ixlefen.flashlight.guru;

import android.content.Context;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.TorchService;

import org.guru.update.data.model.UpgradeResources;

public final class GuruResourceConfig extends UpgradeResources.Builder {
    public GuruResourceConfig(Context context) {
        super(context.getApplicationContext(), TorchService.class, "/emoji/flashlight/cache");
    }

    @Override
    public final UpgradeResources build() {
        // The resource ids are assigned on each build call just before delegating, so the base
        // builder builds its result with these values in place.
        dialogTitleRes = R.string.update_dialog_title;
        notificationTickerRes = R.string.update_notification_ticker;
        downloadButtonRes = R.string.update_dialog_download;
        startDownloadRes = R.string.update_start_download_apk;
        notifyTitleRes = R.string.regular_show_upgrade_notify_title;
        notifyMessageRes = R.string.regular_show_upgrade_notify_msg;
        noUpdateRes = R.string.update_check_no_update;
        updateStartRes = R.string.update_start;
        networkErrorRes = R.string.update_network_err;
        smallIconRes = R.mipmap.ic_launcher_notify;
        largeIconRes = R.mipmap.ic_launcher;
        return super.build();
    }

}
