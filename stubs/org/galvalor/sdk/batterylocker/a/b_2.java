package org.galvalor.sdk.batterylocker.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the locker library's screen watcher (the locker screen is not rebuilt): it holds
 * the context and the receiver that the app registers for screen on and off, and remembers the
 * last screen state that it heard.
 */
public final class b_2 {

    private static b_2 instance;

    public final Context a;
    public final BroadcastReceiver b = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        }
    };
    public boolean screenOn = true;

    private b_2(Context context) {
        a = context;
    }

    public static synchronized b_2 a(Context context) {
        if (instance == null || instance.a != context) {
            instance = new b_2(context);
        }
        return instance;
    }
}
