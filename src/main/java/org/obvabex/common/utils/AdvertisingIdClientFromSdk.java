/*
 * Reads the advertising ID and the limit-tracking flag by reflection, so there is no compile-time
 * dependency on the providing SDK. The results stay in package-private fields that the caller
 * reads after loadAdvertisingInfo returns.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.lang.reflect.Method;

public class AdvertisingIdClientFromSdk {

    String advertisingId = null;
    boolean limitAdTracking = false;

    /**
     * 通过反射调用SDK去load advertisingId
     *
     * @return 加载失败时返回false
     */
    boolean loadAdvertisingInfo(Context context) {
        // Returns true when an ID was already loaded or the reflective calls succeed. If any step
        // throws, the ID becomes "" and the method returns false. A null ID from getId still
        // counts as success.
        boolean specialSolved = true;
        if (TextUtils.isEmpty(advertisingId)) {
            try {
                Class AdvertisingIdClientClass = Class.forName(
                        StringDecoder.decode(""));
                Method getAdvertisingIdInfo = AdvertisingIdClientClass.getMethod(StringDecoder.decode(""),
                        Context.class);
                // Invoking with a null receiver means the looked-up method must be static.
                Object info = getAdvertisingIdInfo.invoke(null, context);
                Class AdvertisingIdClientInfoClass = Class.forName(
                        StringDecoder.decode(""));
                Method getId = AdvertisingIdClientInfoClass.getMethod(StringDecoder.decode(""));
                Method isLimitAdTrackingEnabled = AdvertisingIdClientInfoClass.getMethod(StringDecoder.decode(""));
                advertisingId = (String) getId.invoke(info);
                // Unboxing a null result throws NullPointerException, which the catch below turns
                // into failure.
                limitAdTracking = (Boolean) isLimitAdTrackingEnabled.invoke(info);
            } catch (Exception ex) {
                advertisingId = "";
                specialSolved = false;
            }
        }
        return specialSolved;
    }

}
