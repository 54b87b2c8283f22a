package com.chaos.library.plugin;

import android.webkit.WebView;

/**
 * Replacement for the JS bridge's plugin context: the page's WebView.
 */
public class PluginContext {

    public final WebView webView;

    public PluginContext(WebView webView) {
        this.webView = webView;
    }
}
