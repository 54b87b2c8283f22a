/*
 * Supplies a WebViewClient and a WebChromeClient that drive a progress bar and a load timeout for
 * a WebView. onPageStarted shows the bar when loading is enabled and arms the timeout on a
 * main-thread handler. onPageFinished cancels the timeout, hides the bar and tells the listener. A
 * main-frame error or an expired timeout both go through failed, which hides the bar and shows the
 * offline view. The clients read the loader's fields, so setTimeout and setListener also affect
 * clients already handed out.
 */
package com.zalrelin.guide.web;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Loads pages into a WebView: the progress bar follows a load when loading is shown, and a load
 * that fails, or does not finish within the timeout, shows the offline view.
 */
public class PageLoader {

    /**
     * Told when a page has finished loading.
     */
    public interface Listener {
        void onPageFinished(String url);
    }

    private final boolean loadingEnabled;
    private final ProgressBar progressBar;
    private final OfflineListener offlineListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * Zero, the default, arms no timeout; a new value takes effect at the next page start.
     */
    private long timeoutMs;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            failed();
        }
    };

    public PageLoader(boolean loadingEnabled, WebView webView, ProgressBar progressBar, OfflineListener offlineListener) {
        this.loadingEnabled = loadingEnabled;
        this.progressBar = progressBar;
        this.offlineListener = offlineListener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    private void failed() {
        // Cancelling here keeps a pending timeout from showing the offline view a second time
        // after an error.
        handler.removeCallbacks(timeout);
        progressBar.setVisibility(View.GONE);
        offlineListener.showOfflineView();
    }

    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadingEnabled) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Any timer left from an earlier load is dropped first, so each page gets the full
                // timeout from its own start.
                handler.removeCallbacks(timeout);
                if (timeoutMs > 0) {
                    handler.postDelayed(timeout, timeoutMs);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                handler.removeCallbacks(timeout);
                progressBar.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for images, scripts and subframes are ignored; only a failed top-level
                // page counts as offline.
                if (request.isForMainFrame()) {
                    failed();
                }
            }
        };
    }

    public WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        };
    }
}
