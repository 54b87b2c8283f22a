/*
 * Reads the device's ANDROID_ID from the secure settings through the context's content resolver.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.provider.Settings;

public final class PhoneId {

    private PhoneId() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
