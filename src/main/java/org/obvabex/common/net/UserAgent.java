/*
 * Builds a user agent string once per process from decoded fixed fragments plus the Android
 * release, default locale, device model and build ID. The result is filtered to printable ASCII
 * and cached in a static field. The method is synchronized, so concurrent first calls build it
 * only once. Later locale changes are not reflected.
 */
package org.obvabex.common.net;

import android.os.Build;

import com.ixlefen.flashlight.StringDecoder;

import java.util.Locale;

@Deprecated
public class UserAgent {
    private static String cachedUserAgent;

    public static synchronized String getCurrentUserAgent() {
        // Returns the cached value, so later locale or build changes within the process are not
        // seen.
        if (cachedUserAgent != null) {
            return cachedUserAgent;
        }
        StringBuilder buffer = new StringBuilder(StringDecoder.decode(""));
        String version = Build.VERSION.RELEASE;

        // An empty release string is replaced by a decoded fallback.
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            buffer.append(StringDecoder.decode(""));
        }

        buffer.append(StringDecoder.decode(""));

        Locale locale = Locale.getDefault();
        buffer.append(locale.toString());

        String model = Build.MODEL;
        buffer.append(StringDecoder.decode(""));
        // An empty model adds nothing after its separator.
        if (model.length() > 0) {
            buffer.append(model);
        }

        buffer.append(StringDecoder.decode(""));
        buffer.append(Build.ID);
        buffer.append(StringDecoder.decode(""));
        cachedUserAgent = filterPrintable(buffer.toString());
        return cachedUserAgent;
    }

    /**
     * 只保留可打印的 ASCII 字符
     */
    private static String filterPrintable(String source) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            // Keeps characters from 0x20 to 0x7E. For example, a model "Café X" becomes "Caf X".
            if (ch >= ' ' && ch <= '~') {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }
}
