/*
 * Reads the current battery charge from the sticky battery-status broadcast.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixlefen.flashlight.StringDecoder;

public class BatteryUtil {
    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = null;
        IntentFilter ifilter = new IntentFilter(StringDecoder.decode(""));
        try {
            // A null receiver registers nothing; the call only returns the last sticky Intent, or
            // null.
            batteryIntent = context.registerReceiver(null, ifilter);
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(StringDecoder.decode(""), 0);
                //取得级别的最大值，并与当前级别相除来计算百分比，即电池的剩余能量级别
                int scale = batteryIntent.getIntExtra(StringDecoder.decode(""), 0);
                if (scale != 0) {
                    // The level is turned into a percentage. For example, level 45 with scale 50
                    // gives round(0.9 × 100) = 90. When scale is 0, the raw level is returned
                    // instead.
                    int percentage = Math.round(level * 1.0f / scale * 100);
                    return percentage;
                }
                return level;
            }
        } catch (Exception ex) {
        }
        // Reached when there is no Intent or an exception occurs, so 0 also stands for unknown.
        return 0;
    }
}
