package com.zalrelin.guide.jsapi;

import android.content.Context;

import com.chaos.library.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.obvabex.common.XalContext;
import org.obvabex.common.utils.FantasyUtils;

/**
 * The guide page's JS API: it reads and sets the user's choices of personalized ads and content.
 * Each method takes the page's params and answers with a JSON object.
 */
public class JsApi {

    private final Context context = XalContext.getContext();

    /**
     * {"personalizedAd": bool, "personalizedContent": bool}
     */
    public JSONObject getOptions(JSONObject params, JsCallback callback) throws JSONException {
        return new JSONObject()
                .put("personalizedAd", FantasyUtils.isPersonalizedAdEnable(context))
                .put("personalizedContent", FantasyUtils.isPersonalizedContentEnable(context));
    }

    /**
     * Sets the choices named in params and answers with the choices now in force.
     */
    public JSONObject setOptions(JSONObject params, JsCallback callback) throws JSONException {
        if (params.has("personalizedAd")) {
            FantasyUtils.enablePersonlizedAd(context, params.getBoolean("personalizedAd"));
        }
        if (params.has("personalizedContent")) {
            FantasyUtils.enablePersonlizedContent(context, params.getBoolean("personalizedContent"));
        }
        return getOptions(params, callback);
    }

    public void onDestroy() {
    }
}
