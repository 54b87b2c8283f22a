package com.peltevio.sdk.push;

/**
 * Opens what a push message links to; the app registers one in PushHandlerRegistry.
 */
public interface PushHandler {
    void handle(String url);

    void handle(String packageName, String url);
}
