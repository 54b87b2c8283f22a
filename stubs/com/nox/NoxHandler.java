package com.nox;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.nox.data.NoxInfo;

/**
 * Replacement for the nox update library's handler base. Each handler serves one method name:
 * "manual" gets the result of a check that the user asked for, "notification" the update info to
 * show as a notification. A handler registers itself under its method when made.
 */
public abstract class NoxHandler {

    private static final Map<String, NoxHandler> HANDLERS = new HashMap<>();

    protected final Context context;
    protected final String source;
    protected final int notificationId;

    public NoxHandler(Context context, String method) {
        this.context = context.getApplicationContext();
        this.source = method;
        this.notificationId = 0x4e0000 + (method.hashCode() & 0xffff);
        synchronized (HANDLERS) {
            HANDLERS.put(method, this);
        }
    }

    public abstract void handle(NoxInfo info);

    /**
     * The handler registered for the method, or null.
     */
    public static NoxHandler get(String method) {
        synchronized (HANDLERS) {
            return HANDLERS.get(method);
        }
    }
}
