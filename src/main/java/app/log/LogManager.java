/*
 * Routes log output. dispatch drops a message if its tag is ignored or if its caller's package,
 * found from the stack by LogCaller, starts with an ignored prefix; otherwise each listener
 * receives it in order. getLogger picks a logger by caller-package prefix and falls back to an
 * AndroidLogger. Both methods lock on the class, so listeners run under that lock.
 */
package app.log;

import support.logging.core.log.android.AndroidLogger;
import support.logging.core.log.listener.LogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 管理Logging
 */
public final class LogManager {

    private static final Set<String> ignoredTags = new HashSet<>();

    private static final List<String> ignoredPrefixes = new ArrayList<>();

    private static Logger defaultLogger = new AndroidLogger();

    private static final Map<String, Logger> loggersByPrefix = new HashMap<>();

    private static final List<String> loggerPrefixes = new ArrayList<>();

    /**
     * Dispatch method for logging.
     *
     * @param level     the log level.
     * @param tag       the log tag.
     * @param message   the log message.
     * @param throwable the throwable.
     * @param listeners the listeners.
     */
    static synchronized void dispatch(final int level, final String tag,
                                      final String message, final Throwable throwable, List<? extends LogListener> listeners) {
        // Skips the hash lookup when no tags are ignored.
        if (ignoredTags.isEmpty() || !ignoredTags.contains(tag)) {
            if (!ignoredPrefixes.isEmpty()) {
                // The stack walk for the caller's package happens only when ignored prefixes
                // exist.
                String name = LogCaller.getCallerPackage();
                boolean matched = false;
                for (int i = 0; i < ignoredPrefixes.size(); i++) {
                    if (name.startsWith(ignoredPrefixes.get(i))) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    return;
                }
            }
            if (listeners != null && !listeners.isEmpty()) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onLog(level, tag, message, throwable);
                }
            }
        }
    }

    static synchronized Logger getLogger() {
        if(!loggerPrefixes.isEmpty()) {
            String name = LogCaller.getCallerPackage();
            // Scans from last to first, so a prefix added later wins: with "a" and then "a.b"
            // added, a caller in "a.b.c" gets the logger for "a.b".
            for(int i = loggerPrefixes.size() - 1; i >= 0; --i) {
                String prf = loggerPrefixes.get(i);
                if(name.startsWith(prf))
                    return loggersByPrefix.get(prf);
            }
        }
        return defaultLogger;
    }
}
