package org.guru.openapi;

import android.content.Context;

/**
 * Replacement for the update library's hook that shows its short messages.
 */
public abstract class AbstractToastPresenter {
    public abstract void showToast(Context context, String text);
}
