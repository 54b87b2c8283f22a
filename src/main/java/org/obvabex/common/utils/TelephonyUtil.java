/*
 * Builds a shared-preferences name from the package name, and returns fixed answers for the IMEI
 * and phone-count queries.
 */
package org.obvabex.common.utils;

import android.content.Context;

import com.ixlefen.flashlight.StringDecoder;

import java.util.Collections;
import java.util.List;

public class TelephonyUtil {

    public static final String SP_FILE_NAME = StringCodeUtils.decodeString(new byte[]{});

    public static final String DEVICE_ID = StringCodeUtils.decodeString(new byte[]{});

    @Deprecated
    public static List<String> getIMEI(Context context) throws SecurityException {
        return Collections.emptyList();
    }

    public static String getSharePrefName(Context context) {
        // Concatenates the package name, a decoded separator and SP_FILE_NAME.
        return context.getPackageName() + StringDecoder.decode("") + SP_FILE_NAME;
    }

    @Deprecated
    public static int getPhoneCount(Context context) {
        return 1;
    }

}
