package com.zalrelin.guide.presenter;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.chaos.engine.js.bridge.JsEngine;
import com.chaos.library.factory.JsEngineFactory;

/**
 * Shows the guide page that the router was opened with (its intent's data) in a WebView with the
 * JS bridge, so the page can read and set the user's choices. Back goes back in the page first.
 */
public class GuidePresenter {

    private WebView webView;
    private JsEngine jsEngine;

    public GuidePresenter(Activity activity) {
    }

    public void attach(Activity host) {
        webView = new WebView(host);
        host.setContentView(webView);
        jsEngine = JsEngineFactory.getInstance().create(JsEngine.class);
        jsEngine.with(webView).with(host).build();
        Uri page = host.getIntent().getData();
        if (page != null) {
            webView.loadUrl(page.toString());
        }
    }

    /**
     * True when the router may close; false when the page went back instead.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    public void onStart() {
        webView.onResume();
    }

    public void onStop() {
        webView.onPause();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            webView.requestFocus();
        }
    }

    public void onDestroy() {
        jsEngine.destroy();
        webView.destroy();
    }
}
