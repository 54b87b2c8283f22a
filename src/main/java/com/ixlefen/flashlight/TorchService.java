package com.ixlefen.flashlight;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.guru.GuruSdk;
import org.guru.core.UpgradeManager;
import org.guru.core.UpgradeManager$5;
import org.obvabex.common.thread.ThreadPool;

/**
 * The app's background service. The update library names it, and the activation alarm starts it
 * with operation 10001, which checks for an update unless a check is running.
 */
public class TorchService extends Service {

    public static final String ACTION_SERVICE_OPERATION = "ACTION_SERVICE_OPERATION";
    public static final String EXTRA_OPERATION_INDEX = "EXTRA_OPERATION_INDEX";
    public static final int OPERATION_ACTIVATE = 10001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SERVICE_OPERATION.equals(intent.getAction())
                && intent.getIntExtra(EXTRA_OPERATION_INDEX, 0) == OPERATION_ACTIVATE
                && GuruSdk.getInstance() != null) {
            UpgradeManager manager = GuruSdk.getInstance().engine.upgradeManager;
            if (!manager.checking) {
                manager.checking = true;
                ThreadPool.getInstance().execute(new UpgradeManager$5(manager));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
