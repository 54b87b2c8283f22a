package org.ellalor.chaos.plugin.account;

import android.content.Context;

import com.chaos.library.PluginCallback;
import com.chaos.library.PluginResult;

import org.ellalor.account.core.api.EllalorAccountManager;
import org.ellalor.account.core.model.Account;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the account plugin's actions do with the account service. The service has no sign-in or
 * profile screens here: login answers with the account already signed in, or fails; the screens
 * open nothing.
 */
public class AccountPluginProxy {

    private final Context context;

    public AccountPluginProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public void login(JSONObject args, PluginCallback callback) {
        Account account = EllalorAccountManager.getCurrentAccount(context);
        callback.onResult(account == null ? new PluginResult(PluginResult.Status.FAILURE)
                : new PluginResult(PluginResult.Status.SUCCESS, account.mNickName));
    }

    /**
     * {"nickName", "pictureUrl", "loginType", "supaNo"} of the signed-in account, or null.
     */
    public String getAccountInfo(JSONObject args) {
        Account account = EllalorAccountManager.getCurrentAccount(context);
        if (account == null) {
            return null;
        }
        try {
            return new JSONObject().put("nickName", account.mNickName).put("pictureUrl", account.mPictureUrl)
                    .put("loginType", account.mLoginType).put("supaNo", account.mSupaNo).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void bindAccount(JSONObject args) {
    }

    public void logout(JSONObject args) {
        EllalorAccountManager.logout(context);
    }

    public void openProfile(JSONObject args) {
    }

    public void openAccountCenter(JSONObject args) {
    }
}
