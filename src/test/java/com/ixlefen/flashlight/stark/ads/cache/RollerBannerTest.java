/*
 * Checks the rolling ad banner on MainActivity, which reads its pools from roller_strip_ads.prop
 * in the app's files directory. settings() writes that file with the given high-pool lines plus
 * fixed middle and low placements. It must run before the activity is built, because the file has
 * to exist when the banner loads its pools. Without the file, as in the first test, the banner
 * shows priority 3 with an ad from native_a. The tests show priority 3 as the high pool and 2 as
 * the middle pool.
 */
package com.ixlefen.flashlight.stark.ads.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.TestApp;
import com.ixlefen.flashlight.main.MainActivity;
import com.ixlefen.flashlight.stark.ads.view.R5AdsBannerView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.nativeads.a.b_2;
import org.galvalor.stark.nativeads.k;
import org.galvalor.stark.nativeads.p;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RollerBannerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
    }

    private void settings(String high) throws Exception {
        // The file is overwritten each time, and the trailing lines always set mid_src:m1 and
        // low_src:l1, so a skipped high pool falls to mid_src.
        FileWriter out = new FileWriter(new File(app.getFilesDir(), "roller_strip_ads.prop"));
        out.write(high + "\nroller.ads.middle.str=mid_src:m1\nroller.ads.low.str=low_src:l1\n");
        out.close();
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.r5_ad_title)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBannerShowsTheHighestPriorityAd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        R5AdsBannerView banner = (R5AdsBannerView) activity.findViewById(R.id.r5_banner_view);
        assertEquals(3, banner.adManager.currentPriority);
        assertEquals("Ad 1 from native_a", title(activity));
    }

    @Test
    public void anExpiredAdIsSkippedForTheNextPool() throws Exception {
        // The extra expired line for high_src makes the banner skip the high pool, so it shows
        // priority 2 and the middle ad.
        settings("roller.ads.high.str=high_src:h1\nroller.ads.high.expired.str=high_src:0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        R5AdsBannerView banner = (R5AdsBannerView) activity.findViewById(R.id.r5_banner_view);
        assertEquals(2, banner.adManager.currentPriority);
        assertEquals("Ad 1 from mid_src", title(activity));
    }

    @Test
    public void afterItsTimeTheBannerRollsOnAndReloadsWhenAllAreShown() throws Exception {
        settings("roller.ads.high.str=high_src:h1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("Ad 1 from high_src", title(activity));
        // The first high ad is captured so its instance can be compared after the pools reload.
        k first = HighAdPool.getInstance(app).ads.get(0);
        // After 30 seconds the banner rolls from the high ad to the middle one. After 20 more, 50
        // seconds in all, every ad has been shown, so the pools reload and the high pool holds a
        // new ad object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Ad 1 from mid_src", title(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("Ad 1 from high_src", title(activity));
        assertTrue(first != HighAdPool.getInstance(app).ads.get(0));
    }

    @Test
    public void anEmptyPlacementReportsTheErrorToThePoolsListeners() throws Exception {
        settings("roller.ads.high.str=");
        final List<p> errors = new ArrayList<>();
        // The listener is added before the activity starts so it sees the first load. Only its
        // error callback records anything, and the empty high placement must report exactly one
        // NETWORK_INVALID_PARAMETER while the banner falls to priority 2.
        HighAdPool.getInstance(app).addListener(new b_2() {
            @Override
            public void a(List<k> ads) {
            }

            @Override
            public void a(p error) {
                errors.add(error);
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(1, errors.size());
        assertEquals(p.NETWORK_INVALID_PARAMETER, errors.get(0));
        assertEquals(2, ((R5AdsBannerView) activity.findViewById(R.id.r5_banner_view)).adManager.currentPriority);
    }

    @Test
    public void afterOnDestroyNoCallbackReachesTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        R5AdsBannerView banner = (R5AdsBannerView) activity.findViewById(R.id.r5_banner_view);
        String shown = title(activity);
        controller.destroy();
        // Destroy must clear the manager's listener and remove its high listener from the pool.
        // After a minute of idling, a() on each ad and a new prefetch, the title must still be the
        // one shown before destroy.
        assertNull(banner.adManager.listener);
        assertFalse(HighAdPool.getInstance(app).listeners.contains(banner.adManager.highListener));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        for (k ad : HighAdPool.getInstance(app).ads) {
            ad.a();
        }
        HighAdPool.getInstance(app).prefetch();
        idle();
        assertEquals(shown, title(activity));
    }
}
