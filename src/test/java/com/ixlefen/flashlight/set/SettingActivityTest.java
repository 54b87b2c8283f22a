/*
 * Checks the settings screen row by row through clicks. row() idles the main looper so the list
 * lays out its rows, then returns the clickable root of the row at a position: 0 locker, 1 sound,
 * 2 rate; UpdateTest uses 3 for the update row. logged() scans EventLogger.EVENTS, which
 * TestApp.fresh empties, for an event whose extra has the given name under "name_s". setUp gives
 * each test a fresh Application.
 */
package com.ixlefen.flashlight.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.TestApp;
import com.ixlefen.flashlight.core.PreferenceHelper;
import com.ixlefen.flashlight.main.MainActivity;

import org.alex.analytics.biz.logging.core.EventLogger;
import org.galvalor.sdk.f.a_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
    }

    private static View row(SettingActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.setting_list_view);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position).findViewById(R.id.setting_standard_root);
    }

    private static boolean logged(String name) {
        for (EventLogger.Event event : EventLogger.EVENTS) {
            Bundle extra = event.extra;
            // Events without an extra bundle are skipped instead of failing the lookup.
            if (extra != null && name.equals(extra.getString("name_s"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSettingsIconOpensTheSettingsScreenWithFourRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's own start can open other activities, such as the locker guide, so
        // clearing them makes the next started activity the one the settings icon opens.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.setting_iv).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logged("settings_btn"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.setting_list_view);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.setting),
                ((TextView) settings.findViewById(R.id.commercial_ui_common_base_head_main_tv)).getText().toString());
    }

    @Test
    public void theSoundRowTurnsOnTheTapSoundOfTheMainScreen() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The sound preference written by the row is read by a MainActivity built afterwards in
        // the same test, whose tap must then start tapPlayer.
        row(settings, 1).performClick();
        assertTrue(PreferenceHelper.getBoolean(app, "key_setting_voice_enable", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mPresenter.playTapSound();
        java.lang.reflect.Field field = main.mPresenter.getClass().getDeclaredField("tapPlayer");
        field.setAccessible(true);
        assertTrue(((MediaPlayer) field.get(main.mPresenter)).isPlaying());
    }

    @Test
    public void theLockerRowFlipsTheLockerFlag() {
        // The value of a_2.a(app).a() starts false and flips with each click on row 0, so two
        // clicks bring it back.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(a_2.a(app).a());
        row(settings, 0).performClick();
        assertTrue(a_2.a(app).a());
        row(settings, 0).performClick();
        assertFalse(a_2.a(app).a());
    }

    @Test
    public void theRateRowShowsOneDialogThatGoesWithTheScreen() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        row(controller.get(), 2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(logged("like_us_btn"));
        // A second click must not open another dialog, and destroying the screen must dismiss the
        // one it showed.
        row(controller.get(), 2).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        controller.destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePrivacyLinkOpensThePrivacyPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The privacy link must start an ACTION_VIEW intent whose data is the privacy page's
        // address.
        settings.findViewById(R.id.privacy).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://static.update.vendor.example/vendor/privacypolicy.html", view.getDataString());
    }
}
