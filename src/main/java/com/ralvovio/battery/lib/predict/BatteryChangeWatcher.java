/*
 * Forwards screen, time and battery broadcasts to a BatteryTimePredictManager created with the
 * given looper, and keeps the battery receiver registered only while it is needed. The battery
 * receiver is registered at construction; after that, the screen receiver's two state branches
 * post, through a main-looper handler, a registration 3000 ms later or an unregistration 5000 ms
 * later, and each one cancels whichever is pending. batteryStatus, written by the battery
 * receiver, blocks the unregistration while the last status was charging. The public query and
 * listener methods only forward to the manager. onTerminate tears down the receivers and
 * batteryPredictDestroy tears down the manager; neither calls the other.
 */
package com.ralvovio.battery.lib.predict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixlefen.flashlight.StringDecoder;

/**
 * 监视屏幕和电池变化的Watcher，用来实现电池预测的Idle状态和插拔状态
 */

public class BatteryChangeWatcher {
    private static final String TAG = StringDecoder.decode("");

    private BatteryTimePredictManager predictManager = null;
    private Context appContext = null;
    /**
     * Bound to the main looper, as are the receivers, which are registered without a scheduler. So
     * batteryReceiverRegistered and batteryStatus are read and written from one thread. Message 0
     * registers the battery receiver and message 1 unregisters it.
     */
    private ReceiverHandler handler = null;//用来延迟注册和反注册電池充电监听
    /**
     * Prevents a double registration, and lets onTerminate skip unregistering a receiver that
     * isn't attached.
     */
    private boolean batteryReceiverRegistered = false;//電池充电监听是否已经被注册
    /**
     * The last status delivered by the battery receiver. Message 1 checks it so that listening
     * continues while charging.
     */
    private int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public BatteryChangeWatcher(Context context, Looper predictHandlerThreadLooper) {
        appContext = context.getApplicationContext();
        handler = new ReceiverHandler(Looper.getMainLooper());
        // Created before any receiver is registered, so the receivers' null checks find it set.
        predictManager = new BatteryTimePredictManager(appContext, predictHandlerThreadLooper);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(StringDecoder.decode(""));
        // Starts registered, so battery broadcasts arrive before any screen event.
        appContext.registerReceiver(batteryReceiver, iFilter);
        batteryReceiverRegistered = true;

        // Collects the three actions handled by screenReceiver: two of them schedule receiver
        // changes and one calls handleTimeChange.
        iFilter = new IntentFilter();
        iFilter.addAction(StringDecoder.decode(""));
        iFilter.addAction(StringDecoder.decode(""));
        iFilter.addAction(StringDecoder.decode(""));
        appContext.registerReceiver(screenReceiver, iFilter);

    }

    //移除并中止所有操作
    public void onTerminate() {
        // Pending messages are dropped first so that no delayed message re-registers the battery
        // receiver after teardown.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }

        // Exceptions are swallowed. If unregistering the screen receiver throws, the battery
        // receiver is not reached and its flag stays as it was.
        try {
            appContext.unregisterReceiver(screenReceiver);
            if (batteryReceiverRegistered) {
                appContext.unregisterReceiver(batteryReceiver);
                batteryReceiverRegistered = false;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Clears pending messages of both kinds so that only the latest screen event counts. A
     * registration is posted only when the receiver is off.
     */
    private void scheduleRegister() {
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);

            if (!batteryReceiverRegistered) {
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    }

    /**
     * The mirror of scheduleRegister with a 5000 ms delay. Nothing is posted if the receiver is
     * already off.
     */
    private void scheduleUnregister() {
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);

            if (batteryReceiverRegistered) {
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        }
    }

    private class ReceiverHandler extends Handler {
        public ReceiverHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Checked again because the state can change during the 3000 ms delay.
                    if (!batteryReceiverRegistered) {
                        batteryReceiverRegistered = true;
                        IntentFilter batteryIFilter = new IntentFilter(StringDecoder.decode(""));
                        appContext.registerReceiver(batteryReceiver, batteryIFilter);
                    }
                    break;
                }
                case 1: {
                    if (batteryReceiverRegistered) {
                        // While the last status is charging, the receiver stays registered until a
                        // later screen-off schedules another attempt.
                        if (batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING) {
                            // The flag is cleared before the call, so a swallowed unregister
                            // failure still leaves it false.
                            batteryReceiverRegistered = false;
                            try {
                                appContext.unregisterReceiver(batteryReceiver);
                            } catch (Exception ignore) {
                            }

                        }
                    }
                    break;
                }
            }
        }
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            // This branch schedules registration and notifies the manager; the next branch does
            // the reverse with unregistration.
            if (StringDecoder.decode("").equals(action)) {
                scheduleRegister();
                if (predictManager != null) {
                    predictManager.handleScreenOn();
                }
            } else if (StringDecoder.decode("").equals(action)) {
                scheduleUnregister();
                if (predictManager != null) {
                    predictManager.handleScreenOff();
                }
            } else if (StringDecoder.decode("").equals(action)) {
                if (predictManager != null) {
                    predictManager.handleTimeChange();
                }
            }
        }
    };

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            if (StringDecoder.decode("").equals(action)) {
                // The defaults 45, 4 and 1 apply when the intent lacks these extras.
                int temperature = intent.getIntExtra(StringDecoder.decode(""), 45);
                int status = intent.getIntExtra(StringDecoder.decode(""), 4);
                int plugType = intent.getIntExtra(StringDecoder.decode(""), 1);

                // Saved before the manager is told, for the handler's unregister check.
                batteryStatus = status;
                if (predictManager != null) {
                    predictManager.handleBatteryChange(status, plugType, temperature);
                }
            }
        }
    };


    /**
     * The boolean only reports whether a manager existed to take the request; the estimate is not
     * returned here.
     */
    public boolean getDischargingPredictTime(int level) {
        boolean result = false;
        if (predictManager != null) {
            predictManager.getDischargingPredictTime(level);
            result = true;
        }
        return result;
    }

    public boolean getChargingPredictTime(int level) {
        boolean result = false;
        if (predictManager != null) {
            predictManager.getChargingPredictTime(level);
            result = true;
        }
        return result;
    }

    /**
     * Forwards to the manager's getDetailStandPredictTime.
     */
    public boolean getDetailDischargingPredictTime(int level) {
        boolean result = false;
        if (predictManager != null) {
            predictManager.getDetailStandPredictTime(level);
            result = true;
        }
        return result;
    }

    public boolean setPredictTimeListener(
            BatteryTimePredictManager.IDischargingPredictDataFetchListener dischargingListener,
            BatteryTimePredictManager.IChargingPredictDataFetchListener chargingListener) {
        boolean result = false;
        if (predictManager != null) {
            predictManager.setPredictTimeListener(dischargingListener, chargingListener);
            result = true;
        }
        return result;
    }

    /**
     * Destroys only the manager; receivers and pending messages are left to onTerminate.
     */
    public void batteryPredictDestroy() {
        if (predictManager != null) {
            predictManager.destroy();
        }
    }
}
