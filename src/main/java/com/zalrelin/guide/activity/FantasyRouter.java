/*
 * An activity with no layout of its own that hands its lifecycle to a GuidePresenter. The
 * presenter is created and attached in onCreate and then receives start, stop, focus and destroy
 * events, each after the framework's own handler has run. Back presses go to the presenter first.
 */
package com.zalrelin.guide.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixlefen.flashlight.StringDecoder;
import com.zalrelin.guide.presenter.GuidePresenter;

/**
 * @Desc router
 **/
public class FantasyRouter extends Activity {

    private static final String LOG_TAG = StringDecoder.decode("");

    private GuidePresenter guidePresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, because every later callback dereferences it.
        guidePresenter = new GuidePresenter(this);
        guidePresenter.attach(this);
    }

    @Override
    public void onBackPressed() {
        // true lets the default handling finish the activity; false means the presenter consumed
        // the press.
        if (guidePresenter.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        guidePresenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        guidePresenter.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        guidePresenter.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        guidePresenter.onDestroy();
    }
}
