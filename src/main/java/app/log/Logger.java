/*
 * Abstract logger whose subclasses supply the tag. Each level method formats its message with the
 * US locale and replaces an empty message with "empty message". It then sends the level, tag,
 * message and throwable to LogManager.dispatch with this logger's listeners, which start with one
 * logcat listener.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import support.logging.core.log.listener.LogcatListener;
import support.logging.core.log.listener.LogListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Logger
 */
public abstract class Logger {

    private final List<LogListener> listeners = new ArrayList<LogListener>();

    public Logger() {
        listeners.add(new LogcatListener());
    }

    public abstract String getTag();

    private synchronized List<? extends LogListener> getListeners() {
        return listeners;
    }

    public final void logDebug(String format, Object... args) {
        log(Log.DEBUG, format(format, args), null);
    }

    public final void logInfo(String format, Object... args) {
        log(Log.INFO, format(format, args), null);
    }

    public final void logWarn(String format, Object... args) {
        log(Log.WARN, format(format, args), null);
    }

    public final void logThrowable(Throwable throwable) {
        // Takes the throwable's own message; if that message is null, log substitutes "empty
        // message".
        log(Log.ERROR, throwable.getMessage(), throwable);
    }

    public final void logError(final String error) {
        log(Log.ERROR, error, null);
    }

    public final void logErrorFormat(String format, Object... args) {
        log(Log.ERROR, format(format, args), null);
    }

    public final void logThrowableFormat(Throwable throwable, String format, Object... args) {
        log(Log.ERROR, format(format, args), throwable);
    }

    public void log(int level, String message, Throwable throwable) {
        message = TextUtils.isEmpty(message) ? "empty message" : message;
        LogManager.dispatch(level, getTag(), message, throwable, getListeners());
    }

    public static String format(String format, Object[] args) {
        // A null format yields the literal "null". Locale.US keeps the output the same on every
        // device; for example, %.1f of 1.5 gives "1.5", never "1,5".
        return format == null ? "null" : String.format(Locale.US, format, args);
    }

}
