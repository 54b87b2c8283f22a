/*
 * Reads remote config by forwarding each typed lookup to the implementation from
 * StarkV5Helper.getRemoteConfig. When none is registered, it returns the caller's default.
 * getSourceStrategyString adds an A/B override on top: when the strategy switch is on, a non-empty
 * value under the A/B key wins; otherwise the common key is read.
 */
package org.galvalor.v5helper.lib;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.util.Map;

import org.galvalor.strategy.StrategySwitch;

/**
 * 封装RemoteConfig接口
 */

public class V5RemoteConfig implements StarkV5Helper.NeptuneRemoteConfigImpl {
    public static final String TAG = StringDecoder.decode("");
    public static final boolean DEBUG = false;

    @Override
    public String getString(Context context, String key, String defValue) {
        // The implementation is fetched on every call, so one registered later takes effect
        // without recreating this object.
        StarkV5Helper.NeptuneRemoteConfigImpl impl = StarkV5Helper.getRemoteConfig();
        if (impl != null) {
            String value = impl.getString(context, key, defValue);
            return value;
        }
        return defValue;
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        StarkV5Helper.NeptuneRemoteConfigImpl impl = StarkV5Helper.getRemoteConfig();
        if (impl != null) {
            long value = impl.getLong(context, key, defValue);
            return value;
        }
        return defValue;
    }

    @Override
    public double getDouble(Context context, String key, double defValue) {
        StarkV5Helper.NeptuneRemoteConfigImpl impl = StarkV5Helper.getRemoteConfig();
        if (impl != null) {
            double value = impl.getDouble(context, key, defValue);
            return value;
        }
        return defValue;
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        StarkV5Helper.NeptuneRemoteConfigImpl impl = StarkV5Helper.getRemoteConfig();
        if (impl != null) {
            int value = impl.getInt(context, key, defValue);
            return value;
        }
        return defValue;
    }

    public String getSourceStrategyString (Context context, String commonKey, String abKey, String defValue) {
        String result;
        String abResult;
        // The A/B key is read with an empty default, so a missing value falls through to the
        // common key. Example with the switch on: if abKey "b1" yields "", commonKey is read with
        // defValue; if "b1" yields "x", the method returns "x".
        if (StrategySwitch.isEnabled() && !TextUtils.isEmpty(abKey)) {
            abResult = getString(context, abKey, ""); 

            if (!TextUtils.isEmpty(abResult)) {
                result = abResult;
                return result;

            } else {

                result = getString(context, commonKey, defValue);
            }

        } else {

            result = getString(context, commonKey, defValue);
        }
        return result;
    }

    /**
     * Looks up the A/B key for commonKey in the map. A null map, an absent entry or a null mapped
     * value all give an empty or null key. The other overload then skips the A/B read and uses
     * only commonKey.
     */
    public String getSourceStrategyString (Context context, String commonKey, Map<String, String> abValueMap, String defValue) {
        String key;
        if (abValueMap != null && abValueMap.containsKey(commonKey)) {
            key = abValueMap.get(commonKey);
        } else {
            key = "";
        }
        return getSourceStrategyString(context, commonKey, key, defValue);
    }
}
