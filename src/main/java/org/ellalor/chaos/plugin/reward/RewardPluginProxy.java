package org.ellalor.chaos.plugin.reward;

import android.content.Context;

import org.ellalor.credit.model.CreditScoreFactory;
import org.json.JSONObject;

/**
 * What the reward plugin's event action does: the event's "score" and "boon" are added to the
 * user's credit.
 */
public class RewardPluginProxy {

    private final Context context;

    public RewardPluginProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    public void handleEvent(JSONObject args) {
        CreditScoreFactory.add(context, args.optLong("score"), args.optLong("boon"));
    }
}
