package com.chaos.library;

/**
 * Replacement for the JS bridge's callback of a plugin call.
 */
public interface PluginCallback {
    void onResult(PluginResult result);
}
