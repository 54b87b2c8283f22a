/*
 * Robolectric tests for the guide screens: WebDetailActivity's loading, timeout and offline states
 * and its JS API, FantasyRouter's page and back handling, and FantasyProvider's change
 * notification. Under Robolectric a WebView loads nothing, so the tests read the URL the shadow
 * recorded and call the WebViewClient callbacks themselves to act out a page load. Time is
 * advanced on the paused main looper so delays and posted callbacks can be checked.
 */
package com.zalrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.chaos.engine.js.bridge.JsEngine;
import com.ixlefen.flashlight.TestApp;
import com.zalrelin.core.dao.FantasyProvider;
import com.zalrelin.guide.R;
import com.zalrelin.guide.activity.FantasyRouter;
import com.zalrelin.guide.activity.WebDetailActivity;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvabex.common.utils.FantasyPref;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The Robolectric runner supplies the simulated framework, including ShadowWebView, which records
 * loads and JS interfaces.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new application returned by TestApp.fresh().
        app = TestApp.fresh();
    }

    /**
     * Builds the smallest WebResourceRequest the error callback needs: a GET for the given URL
     * that reports itself as the main frame, with no redirect, no gesture and no headers. It lets
     * onReceivedError be told that the page itself failed rather than one of its resources.
     */
    private static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void theDetailPageLoadsItsUrlAndShowsTheOfflineViewWhenLoadingFails() {
        // the extra's key is one of the hidden strings, so it is the empty string here
        Intent intent = new Intent(app, WebDetailActivity.class).putExtra("", "https://example.test/terms");
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.feature_info_web_view);
        ShadowWebView shadow = shadowOf(web);
        // The shadow records the last URL passed to loadUrl, which shows that setup loaded the URL
        // from the extra.
        assertEquals("https://example.test/terms", shadow.getLastLoadedUrl());
        // The client's callbacks are called by hand; the progress indicator must be visible once a
        // page has started.
        shadow.getWebViewClient().onPageStarted(web, "https://example.test/terms", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_terms_page_loading).getVisibility());
        // The cast to WebResourceError selects the request-based overload of onReceivedError; the
        // error object itself is null.
        shadow.getWebViewClient().onReceivedError(web, mainFrame("https://example.test/terms"), (WebResourceError) null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_view).getVisibility());
        // Once the offline view is shown, the WebView is hidden, not just covered.
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void aPageThatDoesNotFinishInTimeShowsTheOfflineView() {
        Intent intent = new Intent(app, WebDetailActivity.class).putExtra("", "https://example.test/slow");
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.feature_info_web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.test/slow", null);
        // Time is advanced in two steps: after 29 s the offline view is still gone, and after 31 s
        // in total it is shown. So the load timeout measured from onPageStarted falls after 29 s
        // and no later than 31 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(29));
        assertEquals(View.GONE, activity.findViewById(R.id.offline_view).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_view).getVisibility());
    }

    @Test
    public void thePagesJsApiReadsAndSetsTheUsersChoices() throws Exception {
        Intent intent = new Intent(app, WebDetailActivity.class).putExtra("", "https://example.test/guide");
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.feature_info_web_view);
        JsEngine bridge = (JsEngine) shadowOf(web).getJavascriptInterface(JsEngine.INTERFACE);
        // exec returns the options as a JSON string; the personalised-ads choice starts out false.
        JSONObject options = new JSONObject(bridge.exec("fantasy", "getOptions", "{}", "1"));
        assertFalse(options.getBoolean("personalizedAd"));
        // setOptions returns the options after the change, so its answer already shows the new
        // value.
        options = new JSONObject(bridge.exec("fantasy", "setOptions", "{\"personalizedAd\": true}", "2"));
        assertTrue(options.getBoolean("personalizedAd"));
        // An action the fantasy plugin does not know returns null rather than throwing.
        assertNull(bridge.exec("fantasy", "noSuchAction", "{}", "3"));
    }

    @Test
    public void theRouterShowsItsPageAndClosesOnBack() {
        // The router takes the page URL from the intent's data.
        Intent intent = new Intent(app, FantasyRouter.class).setData(Uri.parse("https://example.test/guide"));
        ActivityController<FantasyRouter> controller = Robolectric.buildActivity(FantasyRouter.class, intent).setup();
        // The router's WebView is the only child placed under android.R.id.content, so it is found
        // by position.
        WebView web = (WebView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.test/guide", shadowOf(web).getLastLoadedUrl());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // Destroying the router removes the JS interface from its WebView, which the next line
        // checks.
        controller.destroy();
        assertNull(shadowOf(web).getJavascriptInterface(JsEngine.INTERFACE));
    }

    @Test
    public void theProviderNotifiesChangesToItsObserversAndKeepsNothingSinceItsPathsAreHidden() {
        // setupContentProvider creates the provider, attaches it and registers it under the app's
        // authority, so resolver calls to that authority reach it.
        FantasyProvider provider = Robolectric.setupContentProvider(FantasyProvider.class, FantasyPref.getAuthority(app));
        // the provider's paths are hidden strings, so no URI matches them and inserts keep nothing
        ContentValues values = new ContentValues();
        values.put("", "agree");
        // insert returns null, and the preference it names stays unset.
        assertNull(provider.insert(Uri.parse("content://" + FantasyPref.getAuthority(app) + "/data"), values));
        assertNull(FantasyPref.SharePrefLocal.getString(app, "agree", null));
        // A one-element array lets the anonymous observer set a flag the test can read afterwards.
        final boolean[] changed = {false};
        // With notifyForDescendants true, the observer also fires for changes reported on URIs
        // below NOTIFY_URI.
        app.getContentResolver().registerContentObserver(Uri.parse(FantasyProvider.NOTIFY_URI), true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        // The observer's handler posts to the main looper, so the flag changes only after idle()
        // runs the queue.
        provider.call(FantasyProvider.ACTION_NOTIFY_CHANGE, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
        // Both query and delete act on nothing: query gives null and delete reports 0 rows.
        assertNull(provider.query(Uri.parse("content://" + FantasyPref.getAuthority(app)), null, null, null, null));
        assertEquals(0, provider.delete(Uri.parse("content://" + FantasyPref.getAuthority(app)), null, null));
    }
}
