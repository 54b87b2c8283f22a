package support.logging.core.log.listener;

/**
 * Stand-in for the logging library's listener: told of each log line.
 */
public interface LogListener {
    void onLog(int level, String tag, String message, Throwable throwable);
}
