package support.logging.core.log.listener;

import android.util.Log;

/**
 * Stand-in for the logging library's logcat listener: writes each line to the Android log.
 */
public class LogcatListener implements LogListener {
    @Override
    public void onLog(int level, String tag, String message, Throwable throwable) {
        Log.println(level, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
