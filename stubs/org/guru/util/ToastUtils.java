package org.guru.util;

import android.content.Context;
import android.widget.Toast;

import org.guru.GuruSdk;

/**
 * Replacement for the update library's messages: shown by the app's toast presenter, or as a
 * plain toast when it has none.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String text) {
        GuruSdk sdk = GuruSdk.getInstance();
        if (sdk != null && sdk.config.toastPresenter != null) {
            sdk.config.toastPresenter.showToast(context, text);
        } else {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
