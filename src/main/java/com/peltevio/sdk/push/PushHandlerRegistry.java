/*
 * Keeps one process-wide push handler, null until registered; volatile, so other threads see the
 * latest registration.
 */
package com.peltevio.sdk.push;

/**
 * Holds the app's push handler.
 */
public final class PushHandlerRegistry {

    private static volatile PushHandler handler;

    private PushHandlerRegistry() {
    }

    public static void register(PushHandler pushHandler) {
        handler = pushHandler;
    }

    public static PushHandler get() {
        return handler;
    }
}
