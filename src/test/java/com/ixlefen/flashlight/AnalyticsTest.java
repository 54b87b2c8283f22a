/*
 * Robolectric tests checking that events from the flashlight switch, from the libraries' reporters
 * and from the privacy view reach the recorded event list, and that a Logger line lands in the
 * log. Each test runs after TestApp.fresh. The last helper picks the newest recorded event for one
 * logger name.
 */
package com.ixlefen.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.log.Logger;

import com.ixlefen.flashlight.analytics.LachesisReporter;
import com.ixlefen.flashlight.main.MainActivity;
import com.ixlefen.flashlight.user.PrivacyPolicyView;

import java.util.ArrayList;
import java.util.List;

import org.alex.analytics.biz.logging.core.EventLogger;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.zenbeno.alexcommonproxy.ProxyAlexLogger;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        TestApp.fresh();
    }

    /**
     * Scans all of EventLogger.EVENTS and overwrites found on each match, so the last match wins.
     * It returns null when no event came from that logger.
     */
    private static EventLogger.Event last(String logger) {
        EventLogger.Event found = null;
        for (EventLogger.Event event : EventLogger.EVENTS) {
            if (event.logger.equals(logger)) {
                found = event;
            }
        }
        return found;
    }

    @Test
    public void movingTheSwitchLogsItsFromAndToStates() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = activity.findViewById(R.id.switch_vsb);
        // A single ACTION_DOWN at x 10, y 1 on the switch bar is expected to move it from state 0
        // to state 1 and log the change.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
        Bundle event = last("Analytics").extra;
        assertEquals("flashlight_switch", event.getString("name_s"));
        assertEquals("flashlight", event.getString("category_s"));
        assertEquals(0, event.getInt("AA_from_state"));
        assertEquals(1, event.getInt("AA_to_state"));
    }

    @Test
    public void theLibrariesReportersReachTheBackEnd() {
        // Each reporter is checked by the id of the newest event under its logger name. Lachesis
        // and Stark keep the id they were given, while ProxyAlex's click logs a fixed id.
        LachesisReporter.log(5, new Bundle());
        assertEquals(5, last("Lachesis").id);
        ProxyAlexLogger.logXALClick(new Bundle());
        assertEquals(67262581, last("ProxyAlex").id);
        StarkEventsReporter.logEvent(org.robolectric.RuntimeEnvironment.getApplication(), 84042869, new Bundle());
        assertEquals(84042869, last("Stark").id);
    }

    @Test
    public void thePrivacyViewShowsBothLinksAndReportsTheCheckbox() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivacyPolicyView view = new PrivacyPolicyView(activity, null);
        final List<Boolean> answers = new ArrayList<>();
        view.setUserPolicyActionCallBack(new PrivacyPolicyView.PolicyActionCallback() {
            @Override
            public void onAgreeChanged(boolean agree) {
                answers.add(agree);
            }

            @Override
            public void onLinkClicked(String url) {
            }
        });
        String text = ((TextView) view.findViewById(R.id.tv_policy)).getText().toString();
        assertTrue(text.contains(activity.getString(R.string.user_agreement_setting)));
        assertTrue(text.contains(activity.getString(R.string.privacy_policy_setting)));
        // The first click is expected to report true while the checkbox is still in the state the
        // view starts with. After unchecking, a second click must report false.
        view.findViewById(R.id.btn_start).performClick();
        ((android.widget.CheckBox) view.findViewById(R.id.checkbox)).setChecked(false);
        view.findViewById(R.id.btn_start).performClick();
        // Exactly two answers means setChecked on its own reports nothing and only the start
        // button clicks do.
        assertEquals(2, answers.size());
        assertTrue(answers.get(0));
        assertEquals(false, answers.get(1));
    }

    @Test
    public void aLoggerLineReachesTheLogUnderItsTag() {
        new Logger() {
            @Override
            public String getTag() {
                return "Torch";
            }
        }.logInfo("level %d", 3);
        // Takes the first line under the tag. The %d argument must be formatted into "level 3",
        // and the line must be logged at INFO level.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Torch").get(0);
        assertEquals(Log.INFO, item.type);
        assertEquals("level 3", item.msg);
    }
}
