package org.galvalor.stark.openapi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Which network class serves each ad source tag, as the networks register themselves.
 */
public final class SourceRegistry {

    private static final Map<String, String> SOURCES = new HashMap<>();

    private SourceRegistry() {
    }

    public static synchronized void register(Context context, String tag, String className) {
        SOURCES.put(tag, className);
    }
}
