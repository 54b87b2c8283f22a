/*
 * Broadcast receiver that checks for the user-present action but does nothing for it or for any
 * other intent.
 */
package com.ixlefen.flashlight.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
        }
    }
}
