/*
 * A JavaScript plugin that exposes JsApi's methods to web pages through reflection. The
 * constructor scans JsApi's declared methods once and sorts their names by return type into two
 * sets: JSONObject returns and one other type named by a constant. exec dispatches only actions
 * found in one of those sets, returning the result's JSON text for the first kind and null
 * otherwise. destroy forwards to JsApi.onDestroy.
 */
package com.zalrelin.guide.jsapi;

import android.content.Context;
import android.support.annotation.Keep;

import com.chaos.library.JsCallback;
import com.chaos.library.JsPlugin;
import com.chaos.library.plugin.PluginContext;
import com.ixlefen.flashlight.StringDecoder;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Desc 用于和前端浏览器交互主插件
 **/
@Keep
public class FantasyPlugin extends JsPlugin {

    private static final String TAG = StringDecoder.decode("");
    private static final boolean DEBUG = false;
    /**
     * The sets hold names, not signatures, so overloads share one entry; the capacity of 5 is only
     * a size hint.
     */
    private Set<String> methodsWithReturns = new HashSet<>(5);
    private Set<String> methodsWithoutReturns = new HashSet<>(5);
    private JsApi mJsApi;

    public FantasyPlugin(Context context, PluginContext pluginContext) {
        super(context, pluginContext);
        mJsApi = new JsApi();
        // Only methods declared by JsApi itself are scanned, not inherited ones; a method with any
        // other return type can never be reached from exec.
        for (Method method: mJsApi.getClass().getDeclaredMethods()) {
            String returnClassName = method.getReturnType().getName();
            if (returnClassName.equals(JSONObject.class.getName())) {
                methodsWithReturns.add(method.getName());
            } else if (returnClassName.equals(StringDecoder.decode(""))) {
                methodsWithoutReturns.add(method.getName());
            }
        }
    }

    @Override
    public String getVersion() {
        return StringDecoder.decode("");
    }

    @Override
    public String exec(String action, JSONObject params, JsCallback callback) {
        // Checking the sets before reflection means an unknown action returns null without
        // throwing.
        if (methodsWithReturns.contains(action)) {
            JSONObject ret = dispatchJsApiWithResult(action, params, callback);
            // A null result from JsApi also yields null to the caller.
            if (ret != null) {
                return ret.toString();
            }
        } else if (methodsWithoutReturns.contains(action)) {
            dispatchJsApi(action, params, callback);
        }
        return null;
    }

    @Override
    protected void destroy() {
        mJsApi.onDestroy();
    }

    private JSONObject dispatchJsApiWithResult(String action, JSONObject params, JsCallback callback) {
        try {
            // Looks up a public method taking exactly (JSONObject, JsCallback); any lookup or
            // invocation failure, including an exception thrown inside the method, becomes an
            // IllegalStateException whose message starts with the action name.
            Method method = JsApi.class.getMethod(action, JSONObject.class, JsCallback.class);
            return (JSONObject) method.invoke(mJsApi, params, callback);
        } catch (Exception e) {
            throw new IllegalStateException(action + StringDecoder.decode(""));
        }
    }

    private void dispatchJsApi(String action, JSONObject params, JsCallback callback) {
        try {
            Method method = JsApi.class.getMethod(action, JSONObject.class, JsCallback.class);
            // Uses the same lookup, but failures are only printed, so exec still returns null.
            method.invoke(mJsApi, params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
