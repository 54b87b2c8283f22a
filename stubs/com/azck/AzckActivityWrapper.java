package com.azck;

import android.content.Context;
import android.content.Intent;

import com.nox.Action;
import com.nox.data.NoxInfo;

/**
 * Replacement for the nox library's full-screen prompt: open shows the update info in
 * {@link AzckActivity}; show does the same and runs done once it is up and clicked when the user
 * takes the update.
 */
public final class AzckActivityWrapper {

    static Action<Context> clicked;
    static Action<Context> done;

    private AzckActivityWrapper() {
    }

    public static void open(Context context, NoxInfo info, String source) {
        show(context, info, source, null, null);
    }

    public static void show(Context context, NoxInfo info, String via, Action<Context> clickedCallback,
                            Action<Context> doneCallback) {
        clicked = clickedCallback;
        done = doneCallback;
        context.startActivity(new Intent(context, AzckActivity.class)
                .putExtra(AzckActivity.EXTRA_INFO, info.toJson())
                .putExtra(AzckActivity.EXTRA_SOURCE, via)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
