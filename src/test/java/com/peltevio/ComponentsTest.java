/*
 * Robolectric tests that drive several app components from their entry points: the push-click
 * screen, the deep-link dispatcher, the permission list, the download service and the page's JS
 * bridge plugins. Each test takes a new application from TestApp.fresh(), builds a component
 * (mostly an activity with an intent), and checks what it leaves behind: whether it finishes,
 * which intent it started, what was logged, what the list holds. No state passes between tests
 * through this class's own field.
 */
package com.peltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.chaos.engine.js.bridge.JsEngine;
import com.ixlefen.flashlight.TestApp;
import com.peltevio.sdk.push.PushHandlerRegistry;
import com.peltevio.sdk.push.ui.PushTransferActivity;
import com.zalrelin.guide.activity.FantasyRouter;
import com.zalrelin.guide.activity.WebDetailActivity;

import org.alex.analytics.biz.logging.core.EventLogger;
import org.common.service.BinderFactory;
import org.ellalor.credit.model.CreditScoreFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivivik.api.DispatchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.selrera.authoritypulicy.AuthorityPulicyActivity;
import org.selrera.authoritypulicy.R;
import org.zenvofen.support.v7.service.DownloadHelpers;

/**
 * The Robolectric runner supplies a simulated Android framework, so activities and services can be
 * built and driven on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
    }

    // The extras' keys are hidden strings, so every value is read under ""
    @Test
    public void aPushClickIsLoggedAndItsLinkOpensInTheAppsRouter() {
        Intent click = new Intent(app, PushTransferActivity.class).putExtra("", "https://example.test/promo");
        // setup() runs create, start and resume, so by the next line the activity has already
        // handled the click and finished itself.
        Activity activity = Robolectric.buildActivity(PushTransferActivity.class, click).setup().get();
        assertTrue(activity.isFinishing());
        // Only the most recent entry in EventLogger.EVENTS is checked, so events logged earlier in
        // the same run do not affect this check.
        assertEquals(67244405, EventLogger.EVENTS.get(EventLogger.EVENTS.size() - 1).id);
        // The shadow application records every started intent, and this call removes and returns
        // the oldest one.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FantasyRouter.class.getName(), next.getComponent().getClassName());
        // The link from the extra reaches the router as the intent's data, not as an extra.
        assertEquals("https://example.test/promo", next.getDataString());
    }

    @Test
    public void aPushClickWithoutAHandlerLogsTheError() {
        // With null registered, the same click is expected to log exactly two events and to start
        // nothing.
        PushHandlerRegistry.register(null);
        Intent click = new Intent(app, PushTransferActivity.class).putExtra("", "https://example.test/promo");
        Robolectric.buildActivity(PushTransferActivity.class, click).setup();
        assertEquals(2, EventLogger.EVENTS.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDeepLinkIsDispatchedForItsResultAndTheResultGoesBack() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("flashlight");
        ComponentName target = new ComponentName(app, FantasyRouter.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        // The int extra 7 is what the dispatcher is expected to hand back in its own result at the
        // end.
        Intent link = new Intent(app, DispatchActivity.class).setData(Uri.parse("flashlight://open")).putExtra("", 7);
        ActivityController<DispatchActivity> controller = Robolectric.buildActivity(DispatchActivity.class, link).setup();
        // The router was started for a result, so it is read from the for-result queue rather than
        // the plain started-activity queue.
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(FantasyRouter.class.getName(), started.getComponent().getClassName());
        // The dispatcher stays open while it waits for the router's answer.
        assertFalse(controller.get().isFinishing());
        // Delivering RESULT_OK to onActivityResult is what makes the dispatcher finish and pass
        // the original 7 back to its caller.
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, new Intent());
        assertTrue(controller.get().isFinishing());
        assertEquals(7, shadowOf(controller.get()).getResultIntent().getIntExtra("", -1));
    }

    @Test
    public void aDeepLinkWithNoTargetFinishesAtOnce() {
        // No activity is registered for the nowhere scheme, so resolution fails during setup().
        Intent link = new Intent(app, DispatchActivity.class).setData(Uri.parse("nowhere://open"));
        assertTrue(Robolectric.buildActivity(DispatchActivity.class, link).setup().get().isFinishing());
    }

    @Test
    public void thePermissionListShowsEachPermissionThenTheFooterWithNoHeaderSinceCoreConfigIsOff() {
        // One real permission name and one that does not exist; both are expected to be listed.
        Intent intent = new Intent(app, AuthorityPulicyActivity.class)
                .putExtra("", new String[]{"android.permission.CAMERA", "no.such.permission"});
        AuthorityPulicyActivity activity = Robolectric.buildActivity(AuthorityPulicyActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.authorith_recyclerview);
        // Run any work the activity posted to the main looper so the adapter is filled before it
        // is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // 3 items are the two permissions plus one footer; no header is added.
        assertEquals(3, list.getAdapter().getItemCount());
        // RecyclerView creates child views only after measure and layout; the 480x800 box leaves
        // room for all three rows, so child 1 is the second permission.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("no.such.permission", ((TextView) list.getChildAt(1)).getText().toString());
        activity.findViewById(R.id.setting_btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDownloadServiceBindsToItself() {
        DownloadHelpers service = Robolectric.buildService(DownloadHelpers.class).create().get();
        // onBind returns a LocalBinder whose getService gives back this same service instance,
        // which assertSame checks by identity.
        assertSame(service, ((BinderFactory.LocalBinder) service.onBind(new Intent())).getService());
    }

    @Test
    public void theAccountAndRewardPluginsAnswerNoActionSinceTheirNamesAreHidden() {
        Intent intent = new Intent(app, WebDetailActivity.class).putExtra("", "https://example.test/account");
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        WebView web = activity.findViewById(com.zalrelin.guide.R.id.feature_info_web_view);
        // The bridge is the object the activity registered on its WebView under
        // JsEngine.INTERFACE.
        JsEngine bridge = (JsEngine) shadowOf(web).getJavascriptInterface(JsEngine.INTERFACE);
        // A null result means the bridge handled no action for that plugin.
        assertNull(bridge.exec("account", "getAccountInfo", "{}", "1"));
        assertNull(bridge.exec("reward", "event", "{\"score\": 5}", "2"));
        // The reward event carrying a score of 5 leaves the credit score at 0.
        assertEquals(0, CreditScoreFactory.getScore(app));
    }
}
