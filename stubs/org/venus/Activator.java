package org.venus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Replacement for the venus activation library: it schedules the app's activation intent with
 * the alarm manager, once a day.
 */
public final class Activator {

    public static final long INTERVAL = AlarmManager.INTERVAL_DAY;

    private final Context context;

    public Activator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sets the library up for the app; nothing is kept between runs but the alarms.
     */
    public static void init(Context context) {
    }

    public void scheduleActivation(PendingIntent operation) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, INTERVAL, operation);
    }
}
