/*
 * Turns battery and screen events into charge and discharge rates and answers time-remaining
 * queries from stored rates. Event handlers keep the last seen status, plug type and level, and
 * open, extend, close and report a sampling window whose four fields use -1 as "unset". A closed
 * window becomes a milliseconds-per-level rate, which is posted to a handler on the supplied
 * looper and stored through dbAssist. Query methods post to the same handler, which reads stored
 * rates and answers through the registered listeners. handleBatteryChange must run once to set a
 * baseline before any sampling starts.
 */
package com.ralvovio.battery.lib.predict;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.ixlefen.flashlight.StringDecoder;

public class BatteryTimePredictManager {
    private static final String predictTag = StringDecoder.decode("");
    private Context context;
    // 是否亮屏
    private boolean screenOn = false;
    // 电池充放电状态
    private int status = -1;
    // 插电类型
    private int plugType = -1;
    // 上个时刻电量
    private int level = -1;
    // 采样起止电量和时间
    private int startLevel = -1;
    private int endLevel = -1;
    private long startTime = -1;
    private long endTime = -1;
    private PredictHandler handler;
    private IDischargingPredictDataFetchListener dischargingListener;
    private IChargingPredictDataFetchListener chargingListener;
    private BatteryPredictDbAssist dbAssist;

    /**
     * The screen state is read once here; after that only handleScreenOn and handleScreenOff
     * update it. All storage and query work runs on the thread of the given looper.
     */
    public BatteryTimePredictManager(Context context, Looper looper) {
        screenOn = ((PowerManager) context.getApplicationContext().getSystemService(StringDecoder.decode("")))
                .isScreenOn();
        this.context = context.getApplicationContext();
        dbAssist = new BatteryPredictDbAssist(this.context);
        handler = new PredictHandler(looper);
    }

    /**
     * The listeners are read when a query message is handled, not when it is posted, so a later
     * call here changes who receives pending answers.
     */
    public void setPredictTimeListener(IDischargingPredictDataFetchListener dischargingListener,
                                       IChargingPredictDataFetchListener chargingListener) {
        this.dischargingListener = dischargingListener;
        this.chargingListener = chargingListener;
    }

    /**
     * The window is reported only if the screen is on or the status is charging, but it is always
     * cleared, so no window spans a time change.
     */
    public void handleTimeChange() {
        // 如果在充电或者亮屏计算并记录一次
        if (screenOn || status == BatteryManager.BATTERY_STATUS_CHARGING) {
            reportRatePrediction();
        }
        // 重置采样
        resetSampleWindow();
    }

    public void handleScreenOn() {
        screenOn = true;
    }

    /**
     * Discharging samples grow only while the screen is on, so a screen-off while discharging
     * closes and reports the current window.
     */
    public void handleScreenOff() {
        screenOn = false;
        // 只在非充电状态下息屏记录上报
        if (status == BatteryManager.BATTERY_STATUS_DISCHARGING ||
                status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            reportRatePrediction();
            resetSampleWindow();
        }
    }

    /**
     * The result is milliseconds per level step, using integer division that truncates toward
     * zero. For example, start 80 at time 0 and end 75 at time 600000 give a level of -5 and a
     * rate of -120000, so discharge rates are negative and charge rates positive. The guards skip
     * windows that are unset, flat or reversed in time, which also prevents division by zero. The
     * status and plug type used are the stored previous values.
     */
    private void reportRatePrediction() {
        if (startLevel == -1 || endLevel == -1 || startTime == -1 || endTime == -1) {
            return;
        }
        if (startLevel == endLevel || endTime <= startTime) {
            return;
        }
        int level = endLevel - startLevel;
        long time = endTime - startTime;
        long rate = time / level;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                if (handler != null) {
                    // This obtainMessage overload boxes rate into a Long in obj, and the start and
                    // end levels travel in arg1 and arg2.
                    handler.sendMessage(handler.obtainMessage(PredictHandler.MSG_REPORT_DISCHARGING,
                            startLevel, endLevel, rate));
                }
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                // A charging sample with a plug type other than AC, USB or wireless is dropped.
                switch (plugType) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(PredictHandler.MSG_REPORT_CHARGING_AC,
                                    startLevel, endLevel, rate));
                        }
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(PredictHandler.MSG_REPORT_CHARGING_USB,
                                    startLevel, endLevel, rate));
                        }
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        if (handler != null) {
                            // Wireless charging samples are reported under the DOCK message.
                            handler.sendMessage(handler.obtainMessage(PredictHandler.MSG_REPORT_CHARGING_DOCK,
                                    startLevel, endLevel, rate));
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * -1 is the unset marker that reportRatePrediction checks for.
     */
    private void resetSampleWindow() {
        startLevel = -1;
        startTime = -1;
        endLevel = -1;
        endTime = -1;
    }

    public void handleBatteryChange(int status, int plugType, int level) {
        // The first event only records a baseline, because transitions need a previous status to
        // compare against.
        if (this.status == -1) {
            this.status = status;
            this.plugType = plugType;
            this.level = level;
            return;
        }
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            // Discharging to charging: the discharge window is closed at the new level and
            // reported only with the screen on, because this.status still says discharging. A new
            // charge window opens only if the level moved; otherwise the next level change opens
            // it.
            if (this.status == BatteryManager.BATTERY_STATUS_DISCHARGING ||
                    this.status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                if (this.level != level) {
                    endLevel = level;
                    endTime = System.currentTimeMillis();
                }
                if (screenOn) {
                    reportRatePrediction();
                }
                resetSampleWindow();
                if (this.level != level) {
                    startLevel = level;
                    startTime = System.currentTimeMillis();
                }
            } else if (this.status == BatteryManager.BATTERY_STATUS_CHARGING) {
                // A plug change closes the window and reports it under the old plug type, because
                // this.plugType is replaced only at the end.
                if (this.plugType != plugType) {
                    if (this.level != level) {
                        endLevel = level;
                        endTime = System.currentTimeMillis();
                    }
                    reportRatePrediction();
                    resetSampleWindow();
                    if (this.level != level) {
                        startLevel = level;
                        startTime = System.currentTimeMillis();
                    }
                } else if (this.level != level) {
                    if (startLevel == -1) {
                        startLevel = level;
                        startTime = System.currentTimeMillis();
                    } else {
                        endLevel = level;
                        endTime = System.currentTimeMillis();
                    }
                }
            }
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING ||
                status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            // Leaving FULL opens a discharge window immediately at the current level, without
            // waiting for a level change.
            if (this.status == BatteryManager.BATTERY_STATUS_FULL) {
                startLevel = level;
                startTime = System.currentTimeMillis();
            } else if (this.status == BatteryManager.BATTERY_STATUS_CHARGING) {
                if (this.level != level) {
                    endLevel = level;
                    endTime = System.currentTimeMillis();
                }
                reportRatePrediction();
                resetSampleWindow();
                if (this.level != level) {
                    startLevel = level;
                    startTime = System.currentTimeMillis();
                }
            } else if (this.status == BatteryManager.BATTERY_STATUS_DISCHARGING ||
                    this.status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                // Discharge windows only open or grow while the screen is on.
                if (screenOn) {
                    if (this.level != level) {
                        if (startLevel == -1) {
                            startLevel = level;
                            startTime = System.currentTimeMillis();
                        } else {
                            endLevel = level;
                            endTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            // Charging to FULL closes and reports the charge window. No new window opens until
            // discharging starts.
            if (this.status == BatteryManager.BATTERY_STATUS_CHARGING) {
                if (this.level != level) {
                    endLevel = level;
                    endTime = System.currentTimeMillis();
                }
                reportRatePrediction();
                resetSampleWindow();
            }
        }
        // The previous values are overwritten last, so every report above sees the status and plug
        // type the window was collected under.
        this.status = status;
        this.plugType = plugType;
        this.level = level;
    }

    public void getDischargingPredictTime(int currentLevel) {
        if (handler != null) {
            // Removing a pending query and posting to the front keeps at most one such query
            // queued and lets it run before any queued reports. The level is passed in arg1.
            handler.removeMessages(PredictHandler.MSG_QUERY_DISCHARGING);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(PredictHandler.MSG_QUERY_DISCHARGING,
                    currentLevel, 0));
        }
    }

    public void getChargingPredictTime(int currentLevel) {
        if (handler != null) {
            handler.removeMessages(PredictHandler.MSG_QUERY_CHARGING);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(PredictHandler.MSG_QUERY_CHARGING,
                    currentLevel, 0));
        }
    }

    /**
     * Uses the discharging listener, which receives the answer through its detail callback
     * variant.
     */
    public void getDetailStandPredictTime(int currentLevel) {
        if (handler != null) {
            handler.removeMessages(PredictHandler.MSG_QUERY_DETAIL_DISCHARGING);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(PredictHandler.MSG_QUERY_DETAIL_DISCHARGING,
                    currentLevel, 0));
        }
    }

    /**
     * Only queued queries are removed; queued report messages still run and store their rates.
     * Queries handled after this pass null listeners to dbAssist.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeMessages(PredictHandler.MSG_QUERY_DISCHARGING);
            handler.removeMessages(PredictHandler.MSG_QUERY_CHARGING);
            handler.removeMessages(PredictHandler.MSG_QUERY_DETAIL_DISCHARGING);
        }
        dischargingListener = null;
        chargingListener = null;
    }

    /**
     * Runs on the supplied looper as an inner class, reading the manager's dbAssist, listeners and
     * plugType when each message is handled.
     */
    private class PredictHandler extends Handler {
        static final int MSG_REPORT_DISCHARGING = 0;
        static final int MSG_REPORT_CHARGING_AC = 1;
        static final int MSG_REPORT_CHARGING_USB = 2;
        static final int MSG_REPORT_CHARGING_DOCK = 3;
        static final int MSG_QUERY_DISCHARGING = 4;
        static final int MSG_QUERY_CHARGING = 5;
        static final int MSG_QUERY_DETAIL_DISCHARGING = 6;

        PredictHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REPORT_DISCHARGING: {
                    // Unboxes the Long that reportRatePrediction placed in obj. arg1 and arg2 are
                    // the window's start and end levels.
                    long rate = (long) msg.obj;
                    if (dbAssist != null) {
                        dbAssist.addPredictValue(StringDecoder.decode(""), rate,
                                msg.arg1, msg.arg2);
                    }
                    break;
                }
                case MSG_REPORT_CHARGING_AC: {
                    long rate = (long) msg.obj;
                    if (dbAssist != null) {
                        dbAssist.addPredictValue(StringDecoder.decode(""), rate,
                                msg.arg1, msg.arg2);
                    }
                    break;
                }
                case MSG_REPORT_CHARGING_DOCK: {
                    long rate = (long) msg.obj;
                    if (dbAssist != null) {
                        dbAssist.addPredictValue(StringDecoder.decode(""), rate,
                                msg.arg1, msg.arg2);
                    }
                    break;
                }
                case MSG_REPORT_CHARGING_USB: {
                    long rate = (long) msg.obj;
                    if (dbAssist != null) {
                        dbAssist.addPredictValue(StringDecoder.decode(""), rate,
                                msg.arg1, msg.arg2);
                    }
                    break;
                }
                case MSG_QUERY_CHARGING: {
                    if (dbAssist != null) {
                        // The plug type checked here is the current one when the message is
                        // handled, not the one at query time. With any other plug type the
                        // charging listener gets no answer.
                        switch (plugType) {
                            case BatteryManager.BATTERY_PLUGGED_AC:
                                dbAssist.getChargingPredictTime(msg.arg1, chargingListener,
                                        StringDecoder.decode(""));
                                break;
                            case BatteryManager.BATTERY_PLUGGED_USB:
                                dbAssist.getChargingPredictTime(msg.arg1, chargingListener,
                                        StringDecoder.decode(""));
                                break;
                            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                                dbAssist.getChargingPredictTime(msg.arg1, chargingListener,
                                        StringDecoder.decode(""));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case MSG_QUERY_DISCHARGING: {
                    if (dbAssist != null) {
                        // msg.arg1 carries the caller's current level.
                        dbAssist.getDischargingPredictTime(msg.arg1, dischargingListener);
                    }
                    break;
                }
                case MSG_QUERY_DETAIL_DISCHARGING: {
                    if (dbAssist != null) {
                        dbAssist.getDetailDischargingPredictTime(msg.arg1, dischargingListener);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Implemented by callers of the discharging queries; the handler passes the registered
     * instance to dbAssist for both the plain and the detail query.
     */
    public interface IDischargingPredictDataFetchListener {
        void onDataFetchFinish(long time);

        void onDetailDataFetchFinish(long curTime, long time);
    }

    /**
     * Only charging queries with an AC, USB or wireless plug type reach dbAssist with this
     * listener.
     */
    public interface IChargingPredictDataFetchListener {
        void onDataFetchFinish(long time);
    }
}
