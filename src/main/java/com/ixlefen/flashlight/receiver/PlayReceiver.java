/*
 * Overrides the base receiver's hook a to pass the received intent and context straight to a_2.a.
 */
package com.ixlefen.flashlight.receiver;

import android.content.Context;
import android.content.Intent;

import org.guru.d.a_2;
import org.guru.openapi.AbstractPlayReceiver;

public class PlayReceiver extends AbstractPlayReceiver {
    @Override
    protected final void a(Intent intent, Context context) {
        a_2.a(context, intent);
    }
}
