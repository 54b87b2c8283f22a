/*
 * Handles update-check results. A result with no update, or with prompting off, closes any open
 * update dialog; an available update shows a dialog in the main process and, in other processes, a
 * notification only when prompting is on.
 */
package com.ixlefen.flashlight.guru;

import android.content.Context;

import com.ixlefen.flashlight.core.DialogHelper;

import org.guru.core.UpgradeListener;
import org.guru.update.data.model.UpdateInfo;
import org.obvabex.common.utils.ProcessUtils;

public final class GuruUpdateListener implements UpgradeListener {
    private Context appContext;

    public GuruUpdateListener(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public final void onUpdateChecked(UpdateInfo info) {
        if (!info.hasUpdate() || !info.isPromptEnabled()) {
            if (UpdateDialogs.dialog != null) {
                DialogHelper.dismissDialog(UpdateDialogs.dialog);
                UpdateDialogs.dialog = null;
            }
        }
    }

    @Override
    public final void onUpdateAvailable(UpdateInfo info) {
        // The main process is the one whose name equals the package name; a null name counts as
        // another process.
        boolean isMainProcess = false;
        String processName = ProcessUtils.getCurrentProcessName(appContext);
        if (processName != null && processName.equals(appContext.getPackageName())) {
            isMainProcess = true;
        }
        if (isMainProcess) {
            UpdateDialogs.showDialog(appContext, info);
        } else if (info.isPromptEnabled()) {
            UpdateDialogs.showNotification(appContext, true);
        }
    }

}
