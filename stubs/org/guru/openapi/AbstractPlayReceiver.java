package org.guru.openapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Replacement for the update library's receiver base: the app's subclass, in its manifest with
 * the action {@link #ACTION_UPGRADE}, gets each intent in a(intent, context). The update
 * notification's tap comes here.
 */
public abstract class AbstractPlayReceiver extends BroadcastReceiver {

    public static final String ACTION_UPGRADE = "org.guru.action.UPGRADE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        a(intent, context);
    }

    protected abstract void a(Intent intent, Context context);
}
