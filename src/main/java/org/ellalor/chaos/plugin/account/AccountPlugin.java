/*
 * Bridges account actions from the plugin host to account handling. exec turns the action name
 * into a case index, then acts on it. Four cases report the action to PluginHub and then hand the
 * arguments to a proxy. One case returns the proxy's account info directly as the return value.
 * Two cases query EllalorAccountManager and answer through the callback. The proxy lives in a
 * static field shared by every AccountPlugin instance: configProxy installs one, and the
 * constructor creates a default only when none is set yet.
 */
package org.ellalor.chaos.plugin.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.chaos.library.BasePlugin;
import com.chaos.library.PluginCallback;
import com.chaos.library.PluginResult;
import com.chaos.library.config.PluginConfig;
import com.ixlefen.flashlight.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.ellalor.account.core.api.EllalorAccountManager;
import org.ellalor.account.core.model.Account;
import org.ellalor.chaos.plugin.PluginHub;

public class AccountPlugin extends BasePlugin {

    /**
     * Log tag, used only by the DEBUG log line in exec.
     */
    private static String TAG = StringDecoder.decode("");

    /**
     * When set to true, exec logs every action with its arguments, so args must then be non-null
     * because toString is called on it.
     */
    private static boolean DEBUG = false;

    /**
     * A null proxy is ignored, so the current proxy stays. Because the field is static, calling
     * this after instances exist replaces the proxy for all of them. Calling it before the first
     * constructor means no default proxy is ever built.
     */
    public static synchronized void configProxy(AccountPluginProxy proxy) {
        if (proxy != null) {
            mAccountPluginProxy = proxy;
        }
    }

    /**
     * Null until configProxy or the first constructor runs; every action that needs the proxy
     * checks for null and then does nothing.
     */
    public static AccountPluginProxy mAccountPluginProxy;

    public AccountPlugin(Context context, PluginConfig config) {
        super(context, config);
        // Only fills the static field when it is empty, so a proxy installed earlier through
        // configProxy wins.
        if (mAccountPluginProxy == null) {
            mAccountPluginProxy = new AccountPluginProxy(context);
        }
    }

    @Override
    public String exec(String action, JSONObject args, PluginCallback callback) {
        if (DEBUG) {
            Log.i(TAG, StringDecoder.decode("") + action + StringDecoder.decode("") + args.toString());
        }
        // Map the action name to a case index: hash first, then exact match.
        int actionIndex = -1;
        // If the hash matches but the exact text does not, or no case matches at all, actionIndex
        // stays -1. exec then takes the default branch and returns null without calling the
        // callback.
        switch (action.hashCode()) {
            case -1031001564:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 7;
                }
                break;
            case -903145504:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 3;
                }
                break;
            case -319430103:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 4;
                }
                break;
            case -140458505:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 6;
                }
                break;
            case 90449831:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 1;
                }
                break;
            case 103149417:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 0;
                }
                break;
            case 1540819057:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 5;
                }
                break;
            case 2064555103:
                if (action.equals(StringDecoder.decode(""))) {
                    actionIndex = 2;
                }
                break;
            default:
                break;
        }
        PluginResult result;
        // Only cases 2 and 6 call the callback here. Case 0 hands the callback to the proxy's
        // login. Cases 3, 4, 5 and 7 never call it in this method.
        switch (actionIndex) {
            case 0:
                // The report runs before the proxy check, so the action is reported even when no
                // proxy exists.
                PluginHub.getInstance().report(action, callback);
                if (mAccountPluginProxy != null) {
                    mAccountPluginProxy.login(args, callback);
                }
                break;
            case 1:
                if (mAccountPluginProxy != null) {
                    // The only branch that returns a value from exec. When the proxy is null it
                    // breaks and exec returns null.
                    return mAccountPluginProxy.getAccountInfo(args);
                }
                break;
            case 2:
                // The payload is one of two decoded constants, picked by whether the account
                // manager reports a logged-in state.
                String status = (EllalorAccountManager.isLogined(getContext())) ? StringDecoder.decode("") : StringDecoder.decode("");
                result = new PluginResult(PluginResult.Status.SUCCESS, status);
                callback.onResult(result);
                break;
            case 3:
                PluginHub.getInstance().report(action, callback);
                if (mAccountPluginProxy != null) {
                    mAccountPluginProxy.bindAccount(args);
                }
                break;
            case 4:
                PluginHub.getInstance().report(action, callback);
                if (mAccountPluginProxy != null) {
                    mAccountPluginProxy.logout(args);
                }
                break;
            case 5:
                if (mAccountPluginProxy != null) {
                    mAccountPluginProxy.openProfile(args);
                }
                break;
            case 6:
                // A missing account or a JSON error makes buildAccountJson return null.
                // TextUtils.isEmpty counts null as empty, so either case produces a FAILURE result
                // instead of SUCCESS.
                Account account = EllalorAccountManager.getCurrentAccount(getContext());
                String json = buildAccountJson(account);
                if (TextUtils.isEmpty(json)) {
                    result = new PluginResult(PluginResult.Status.FAILURE);
                } else {
                    result = new PluginResult(PluginResult.Status.SUCCESS, json);
                }
                callback.onResult(result);
                break;
            case 7:
                PluginHub.getInstance().report(action, callback);
                if (mAccountPluginProxy != null) {
                    mAccountPluginProxy.openAccountCenter(args);
                }
                break;
            default:
                break;
        }
        // Asynchronous and unknown actions all end here with a null return value.
        return null;
    }

    /**
     * Serialises four Account fields under decoded keys and returns the JSON text. It returns null
     * when account is null or when any put throws JSONException. A field whose value is null is
     * left out, because JSONObject.put removes the key for a null value.
     */
    private String buildAccountJson(Account account) {
        if (account == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            object.put(StringDecoder.decode(""), account.mNickName);
            object.put(StringDecoder.decode(""), account.mPictureUrl);
            object.put(StringDecoder.decode(""), account.mLoginType);
            object.put(StringDecoder.decode(""), account.mSupaNo);
            return object.toString();
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    public String getVersion() {
        // Plugin version reported to the host, taken from a decoded constant.
        return StringDecoder.decode("");
    }
}
