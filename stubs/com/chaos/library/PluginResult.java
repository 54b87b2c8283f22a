package com.chaos.library;

/**
 * Replacement for the JS bridge's plugin result: a status and a message.
 */
public class PluginResult {

    public enum Status {
        SUCCESS, FAILURE
    }

    public final Status status;
    public final String message;

    public PluginResult(Status status) {
        this(status, null);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }
}
