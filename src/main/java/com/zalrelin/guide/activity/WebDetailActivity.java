/*
 * Shows a web page in a WebView under a toolbar. start packs a URL and a loading flag into an
 * intent, and onCreate reads them back. onCreate then builds a PageLoader over the WebView and
 * progress bar and binds the WebView, the loader's clients and this activity into a JsEngine
 * bridge before loading the URL. As the OfflineListener, the activity swaps the web view for an
 * offline view, and it destroys the bridge in onDestroy.
 */
package com.zalrelin.guide.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixlefen.flashlight.StringDecoder;
import com.chaos.engine.js.bridge.JsEngine;
import com.chaos.library.factory.JsEngineFactory;
import com.zalrelin.guide.R;
import com.zalrelin.guide.web.OfflineListener;
import com.zalrelin.guide.web.PageLoader;

public class WebDetailActivity extends AppCompatActivity implements OfflineListener {

	private static final String ACTIVITY_CLASS_NAME = StringDecoder.decode("");
	private static final String EXTRA_URL = StringDecoder.decode("");
	private static final String EXTRA_FLAG = StringDecoder.decode("");
	private String url;
	private boolean loadingEnabled = true;

	private WebView webView;
	private JsEngine jsBridge;
	private LinearLayout offlineView;

	public static void start(Context context, String url) {
		// The loading flag defaults to true.
		start(context, url, true);
	}

	public static void start(Context context, String url, boolean enableLoading) {
		Intent intent = new Intent();
		// The target is named by a class-name string in the caller's package; the two extra keys
		// must match the ones onCreate reads.
		intent.setClassName(context, StringDecoder.decode(""));
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_FLAG, enableLoading);
		context.startActivity(intent);

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fantasy_feature_info_layout);
		setSupportActionBar((Toolbar) findViewById(R.id.feature_info_page_toolbar));
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		this.webView = findViewById(R.id.feature_info_web_view);
		this.offlineView = findViewById(R.id.offline_view);
		ProgressBar bar = findViewById(R.id.progress_terms_page_loading);

		Intent intent = getIntent();

		// Without an intent, url stays null and the flag keeps its default of true, so no page is
		// loaded.
		if (intent != null) {
			url = intent.getStringExtra(EXTRA_URL);
			loadingEnabled = intent.getBooleanExtra(EXTRA_FLAG, true);
		}

		final PageLoader pageLoader = new PageLoader(loadingEnabled, webView, bar, this);
		pageLoader.setListener(null);
		// 30000 ms, that is 30 seconds.
		pageLoader.setTimeout(30000L);
		jsBridge = JsEngineFactory.getInstance().create(JsEngine.class);

		// The bridge is built before loadUrl, so the clients and the JavaScript interface are in
		// place before the first page starts loading.
		jsBridge.with(webView)
				.with(pageLoader.getWebViewClient())
				.with(pageLoader.getWebChromeClient())
				.with(this)
				.build();

		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void showOfflineView() {
		// The web view is hidden only when the offline view exists, so the screen is never left
		// empty.
		if (offlineView != null) {
			offlineView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that ended before the bridge was created.
		if (jsBridge != null) {
			jsBridge.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			// The Up button finishes this activity rather than navigating to a declared parent.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
