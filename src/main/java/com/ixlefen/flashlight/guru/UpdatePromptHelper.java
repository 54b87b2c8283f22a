/*
 * Acts on the update library's last check result and does nothing before one exists. When it holds
 * an update, the upgrade starts; otherwise the stored tip message is toasted and a fresh check is
 * queued unless one is running.
 */
package com.ixlefen.flashlight.guru;

import org.guru.GuruSdk;
import org.guru.core.UpgradeManager;
import org.guru.core.UpgradeManager$5;
import org.guru.util.ToastUtils;
import org.guru.util.UpgradeUtils;
import org.obvabex.common.thread.ThreadPool;

public final class UpdatePromptHelper {
    public static void showPendingUpdate() {
        UpgradeManager manager = GuruSdk.getInstance().engine.upgradeManager;
        if (manager.updateInfo != null) {
            if (manager.updateInfo.hasUpdate()) {
                UpgradeUtils.startUpgrade(manager.context, manager.updateInfo);
                return;
            }
            ToastUtils.show(manager.context, manager.context.getString(manager.updateInfo.tipRes));
            // The flag is set before queuing, so repeated calls do not start overlapping checks.
            if (!manager.checking) {
                manager.checking = true;
                ThreadPool.getInstance().execute(new UpgradeManager$5(manager));
            }
        }
    }
}
