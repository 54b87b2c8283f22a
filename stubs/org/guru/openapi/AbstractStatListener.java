package org.guru.openapi;

/**
 * Replacement for the update library's hook that hears its stat events by id.
 */
public abstract class AbstractStatListener {

    public static final int EVENT_CHECK = 10030;
    public static final int EVENT_UPDATE_FOUND = 10031;
    public static final int EVENT_NO_UPDATE = 10032;
    public static final int EVENT_CHECK_FAILED = 10033;
    public static final int EVENT_DOWNLOAD = 10034;

    protected abstract void onEvent(int id);

    public final void notifyEvent(int id) {
        onEvent(id);
    }
}
