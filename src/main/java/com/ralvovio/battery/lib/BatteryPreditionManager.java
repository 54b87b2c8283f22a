/*
 * Turns estimator output into milliseconds: each call builds a new estimator, passes the inputs
 * through and multiplies the result by 60 × 1000, so an estimate of 90 becomes 5,400,000.
 */
package com.ralvovio.battery.lib;

import android.content.Context;

public class BatteryPreditionManager {
    public BatteryPreditionManager(Context context) {
    }

    /**
     * 根据当前的电量和全局设置进行续航预测。
     *
     * @return 经过预测后的续航时间，单位毫秒。
     */
    public long getDischargeTime(int level, boolean screenOn, boolean wifi, boolean bt, boolean gps, boolean flow,
                                 int gear, boolean flashLight, boolean nfc) {
        DischargeTimeEstimator estimator = new DischargeTimeEstimator();
        return estimator.estimate(level, screenOn, wifi, bt, gps, flow, gear, flashLight, nfc) * 60L * 1000L;
    }

    public long getChargingTime(int plugType, int level) {
        // The estimator is built with null, and level and plug type are set before estimate()
        // reads them.
        ChargingTimeEstimator estimator = new ChargingTimeEstimator(null);
        estimator.setLevel(level);
        estimator.setPlugType(plugType);
        return estimator.estimate() * 1000 * 60;
    }
}
