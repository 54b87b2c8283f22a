/*
 * Closes any Closeable. A null argument is skipped, and any exception thrown by close is
 * swallowed.
 */
package org.obvabex.common.utils;

import java.io.Closeable;

public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
