package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.ixlefen.flashlight.StringDecoder;

public class DeveloperOptions {

  /**
   * No activities, action : always finish activities.
   *
   * @param context context
   * @return always finish activities?
   */
  public static boolean alwaysFinishActivities(Context context) {
    boolean enable;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      enable = Settings.Global.getInt(
          context.getContentResolver(),
          StringDecoder.decode(""),
          0) == 1;
    } else {
      enable = Settings.System.getInt(
          context.getContentResolver(),
          StringDecoder.decode(""),
          0) == 1;
    }
    return enable;
  }

  /**
   * Check if USB is plugged, using the sticky state broadcast.
   *
   * @param context context
   * @return is USB plugged?
   */
  public static boolean isUsbPlugged(Context context) {
    IntentFilter filter = new IntentFilter(StringDecoder.decode(""));
    try {
      Intent intent = context.registerReceiver(null, filter);
      if (intent != null) {
        return intent.getIntExtra(StringDecoder.decode(""), 0) == 2;
      }
    } catch (Exception e) {
      // ignore
    }
    return false;
  }
}
