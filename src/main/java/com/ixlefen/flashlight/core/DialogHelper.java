package com.ixlefen.flashlight.core;

import android.app.Dialog;

public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Closes the dialog if there is one and it is up.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
