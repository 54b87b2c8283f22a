package support.logging.core.log.android;

import app.log.Logger;

/**
 * Stand-in for the logging library's default logger: logs to logcat under the tag "Android".
 */
public class AndroidLogger extends Logger {
    @Override
    public String getTag() {
        return "Android";
    }
}
