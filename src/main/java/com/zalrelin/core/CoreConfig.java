package com.zalrelin.core;

import android.content.Context;

import org.obvabex.common.utils.FantasyPref;

/**
 * Whether the core's consent part is on: it is when its provider answers.
 */
public final class CoreConfig {

    private CoreConfig() {
    }

    public static boolean isEnabled(Context context) {
        return FantasyPref.hasFantasyProvider(context);
    }
}
