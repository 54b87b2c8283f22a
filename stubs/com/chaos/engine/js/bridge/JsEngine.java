package com.chaos.engine.js.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chaos.library.BasePlugin;
import com.chaos.library.JsCallback;
import com.chaos.library.JsPlugin;
import com.chaos.library.PluginCallback;
import com.chaos.library.PluginResult;
import com.chaos.library.config.PluginConfig;
import com.chaos.library.plugin.PluginContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Replacement for the JS bridge: build() sets the WebView up and makes the plugins that the app's
 * manifest declares (meta-data "chaos.plugin.NAME" = class), and the page calls them through the
 * object "chaos": chaos.exec(plugin, action, argsJson, callbackId) returns the plugin's answer, and
 * a later result comes to the page's chaos.onResult(callbackId, result).
 */
public class JsEngine {

    public static final String INTERFACE = "chaos";
    private static final String PLUGIN_PREFIX = "chaos.plugin.";

    private WebView webView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private Context context;
    private final Map<String, Object> plugins = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsEngine with(WebView webView) {
        this.webView = webView;
        return this;
    }

    public JsEngine with(WebViewClient client) {
        this.webViewClient = client;
        return this;
    }

    public JsEngine with(WebChromeClient client) {
        this.webChromeClient = client;
        return this;
    }

    public JsEngine with(Context context) {
        this.context = context;
        return this;
    }

    public void build() {
        webView.getSettings().setJavaScriptEnabled(true);
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    if (key.startsWith(PLUGIN_PREFIX)) {
                        String name = key.substring(PLUGIN_PREFIX.length());
                        plugins.put(name, create(name, metaData.getString(key)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the plugins", e);
        }
        webView.addJavascriptInterface(this, INTERFACE);
    }

    private Object create(String name, String className) throws Exception {
        Class<?> type = Class.forName(className);
        if (JsPlugin.class.isAssignableFrom(type)) {
            return type.getConstructor(Context.class, PluginContext.class)
                    .newInstance(context, new PluginContext(webView));
        }
        return type.getConstructor(Context.class, PluginConfig.class)
                .newInstance(context, new PluginConfig(name, className));
    }

    /**
     * The page's call of a plugin's action; null when the plugin is unknown or has no answer now.
     */
    @JavascriptInterface
    public String exec(String plugin, String action, String args, final String callbackId) {
        Object target = plugins.get(plugin);
        JSONObject params;
        try {
            params = args == null || args.isEmpty() ? new JSONObject() : new JSONObject(args);
        } catch (Exception e) {
            return null;
        }
        if (target instanceof JsPlugin) {
            return ((JsPlugin) target).exec(action, params, new JsCallback() {
                @Override
                public void callback(String result) {
                    deliver(callbackId, result);
                }
            });
        }
        if (target instanceof BasePlugin) {
            return ((BasePlugin) target).exec(action, params, new PluginCallback() {
                @Override
                public void onResult(PluginResult result) {
                    deliver(callbackId, result.status == PluginResult.Status.SUCCESS ? result.message : null);
                }
            });
        }
        return null;
    }

    private void deliver(final String callbackId, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(INTERFACE + ".onResult(" + JSONObject.quote(callbackId) + ","
                        + JSONObject.quote(result) + ")", null);
            }
        });
    }

    public void destroy() {
        for (Object plugin : plugins.values()) {
            if (plugin instanceof JsPlugin) {
                ((JsPlugin) plugin).release();
            }
        }
        plugins.clear();
        webView.removeJavascriptInterface(INTERFACE);
    }
}
