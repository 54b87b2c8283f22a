/*
 * Exposes credit and reward values to the plugin host. exec turns an action name into a case
 * index. Two cases read a value from CreditScoreFactory and send it as text through the callback.
 * The third reports the action to PluginHub and forwards the arguments to a static proxy. As in
 * the account plugin, the proxy is shared by all instances: configProxy sets it, and the first
 * constructor creates a default if none is set. exec always returns null.
 */
package org.ellalor.chaos.plugin.reward;

import android.content.Context;

import com.chaos.library.BasePlugin;
import com.chaos.library.PluginCallback;
import com.chaos.library.PluginResult;
import com.chaos.library.config.PluginConfig;
import com.ixlefen.flashlight.StringDecoder;

import org.json.JSONObject;
import org.ellalor.chaos.plugin.PluginHub;
import org.ellalor.credit.model.CreditScoreFactory;

public class RewardPlugin extends BasePlugin {

    /**
     * Shared by all RewardPlugin instances; only case 2 uses it, and only when it is non-null.
     */
    public static RewardPluginProxy mRewardPluginProxy;

    /**
     * A null proxy is ignored. A non-null one replaces the current proxy for every instance.
     */
    public static synchronized void configProxy(RewardPluginProxy proxy) {
        if (proxy != null) {
            mRewardPluginProxy = proxy;
        }
    }

    public RewardPlugin(Context context, PluginConfig config) {
        super(context, config);
        if (mRewardPluginProxy == null) {
            mRewardPluginProxy = new RewardPluginProxy(context);
        }
    }

    @Override
    public String exec(String action, JSONObject args, PluginCallback callback) {
        // Map the action name to a case index: hash first, then exact match.
        int actionIndex = -1;
        // An action that matches no hash, or matches the hash but not the text, leaves actionIndex
        // at -1. Nothing then happens, and the callback is never called.
        switch (action.hashCode()) {
            case -75635799:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 0;
                }
                break;
            case 109400031:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 2;
                }
                break;
            case 713261017:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 1;
                }
                break;
            default:
                break;
        }
        PluginResult result;
        switch (actionIndex) {
            case 0:
                // String.valueOf turns the value into text, so the host always gets a string
                // payload.
                result = new PluginResult(PluginResult.Status.SUCCESS,
                        String.valueOf(CreditScoreFactory.getBoonValue(getContext())));
                callback.onResult(result);
                break;
            case 1:
                result = new PluginResult(PluginResult.Status.SUCCESS,
                        String.valueOf(CreditScoreFactory.getScore(getContext())));
                callback.onResult(result);
                break;
            case 2:
                // The report runs even when the proxy is null. This case sends no result through
                // the callback.
                PluginHub.getInstance().report(action, callback);
                if (mRewardPluginProxy != null) {
                    mRewardPluginProxy.handleEvent(args);
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public String getVersion() {
        return StringDecoder.decode("");
    }
}
