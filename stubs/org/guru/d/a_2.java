package org.guru.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.guru.GuruSdk;
import org.guru.core.UpgradeManager;
import org.guru.openapi.AbstractPlayReceiver;
import org.guru.util.UpgradeUtils;

/**
 * Replacement for the update library's hooks: a(activity) at each activity start checks for an
 * update in the background when the config asks for automatic checks and none has run yet in
 * this process; a(context, intent) takes the update notification's tap and starts the upgrade.
 */
public final class a_2 {

    private a_2() {
    }

    public static void a(Activity activity) {
        GuruSdk sdk = GuruSdk.getInstance();
        if (sdk == null || !sdk.config.autoCheck) {
            return;
        }
        final UpgradeManager manager = sdk.engine.upgradeManager;
        synchronized (a_2.class) {
            if (manager.updateInfo != null || manager.checking) {
                return;
            }
            manager.checking = true;
        }
        new Thread(new org.guru.core.UpgradeManager$5(manager), "guru-check").start();
    }

    public static void a(Context context, Intent intent) {
        GuruSdk sdk = GuruSdk.getInstance();
        if (sdk != null && AbstractPlayReceiver.ACTION_UPGRADE.equals(intent.getAction())
                && sdk.engine.upgradeManager.updateInfo != null
                && sdk.engine.upgradeManager.updateInfo.hasUpdate()) {
            UpgradeUtils.startUpgrade(context, sdk.engine.upgradeManager.updateInfo);
        }
    }
}
