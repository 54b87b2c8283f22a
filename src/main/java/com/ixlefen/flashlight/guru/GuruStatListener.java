/*
 * Passes update-library statistic event ids on to the app's stat logger and drops any negative id.
 */
package com.ixlefen.flashlight.guru;

import com.ixlefen.flashlight.common.StatLogger;

import org.guru.openapi.AbstractStatListener;

public class GuruStatListener extends AbstractStatListener {
    @Override
    protected final void onEvent(int i) {
        if (i >= 0) {
            StatLogger.log(i);
        }
    }

}
