/*
 * Drives MainActivity with a shadow camera manager in which addCamera creates camera "0" and
 * torch() reads that camera's torch mode. start() first asserts that the manifest's launcher
 * activity is MainActivity. slide sends a press and release at x 10 and the given y on the
 * vertical switch: a y near its top turns the light on and one near its bottom turns it off. idle
 * advances the main looper's clock by a fixed time, which lets SOS blinking be stepped exactly.
 * Tests that never call addCamera, such as the toast test, run with no camera.
 */
package com.ixlefen.flashlight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.TestApp;
import com.ixlefen.flashlight.core.CameraController;
import com.ixlefen.flashlight.core.PreferenceHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.galvalor.sdk.activity.LockerFullScreenGuideActivity;
import org.galvalor.sdk.batterylocker.a.b_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private CameraManager cameras;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
        cameras = app.getSystemService(CameraManager.class);
    }

    private void addCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cameras).addCamera("0", characteristics);
    }

    private boolean torch() {
        return shadowOf(cameras).getTorchMode("0");
    }

    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static void slide(MainActivity activity, float y) {
        View bar = activity.findViewById(R.id.switch_vsb);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startsOnTheMainScreenWithTheTitleBarHidden() {
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.commercial_ui_common_base_head_llyt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_vsb).getVisibility());
    }

    /** The colour drawn at the middle of the switch, at the given height from its top. */
    private static int pixel(View bar, float fromTop) {
        // Drawing into a bitmap yields real colours only under the native graphics mode, which is
        // why the slide test sets that mode.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        return bitmap.getPixel(bar.getWidth() / 2, (int) (bar.getHeight() * fromTop));
    }

    /**
     * The colour at the centre of a drawable resource, used to tell which knob image the switch
     * has drawn.
     */
    private int imageColour(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), resId);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slidingTheSwitchUpTurnsTheTorchOnAndDownTurnsItOff() {
        addCamera();
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.switch_vsb);
        int closed = imageColour(R.mipmap.switch_seekbar_btn_close);
        // At start the closed knob sits at 90% of the switch height, and the top at 10% shows
        // something else.
        assertEquals(closed, pixel(bar, 0.9f));
        assertNotEquals(closed, pixel(bar, 0.1f));
        slide(activity, bar.getHeight() * 0.1f);
        assertTrue(torch());
        assertTrue(activity.mPresenter.flashOn);
        assertEquals(imageColour(R.mipmap.switch_seekbar_btn_open), pixel(bar, 0.1f));
        slide(activity, bar.getHeight() * 0.9f);
        assertFalse(torch());
        assertFalse(activity.mPresenter.flashOn);
        assertEquals(closed, pixel(bar, 0.9f));
    }

    @Test
    public void aLightStillOnAtResumeIsSwitchedOff() {
        addCamera();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // y of 1 px is at the very top of the switch, so this turns the torch on.
        slide(activity, 1);
        assertTrue(torch());
        // Pausing and resuming with the light on must switch the torch off.
        controller.pause().resume();
        assertFalse(torch());
    }

    @Test
    public void aSosLevelSetsTheIntervalAndBlinksTheTorch() {
        addCamera();
        MainActivity activity = start();
        slide(activity, 1);
        ((HorizontalScrollView) activity.findViewById(R.id.sos_sv)).scrollTo(600, 0);
        assertEquals("2", ((TextView) activity.findViewById(R.id.sos_speed_tv)).getText().toString());
        assertEquals(270L, CameraController.sosInterval);
        assertEquals(2, CameraController.getInstance(app).state);
        boolean first = torch();
        idle(270);
        assertEquals(!first, torch());
        idle(270);
        assertEquals(first, torch());
    }

    @Test
    public void withTheSoundSettingOnATapPlaysTheSound() throws Exception {
        // The shadow player can prepare a data source only when the provider describes it; here it
        // gets an 80 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
        PreferenceHelper.putBoolean(app, "key_setting_voice_enable", true);
        MainActivity activity = start();
        slide(activity, 1);
        // tapPlayer is private to MainPresenter, so it is read by reflection.
        Field field = MainPresenter.class.getDeclaredField("tapPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(activity.mPresenter);
        assertTrue(player.isPlaying());
        // The player's source must be the lamp_tap raw resource, addressed by an android.resource
        // URI with the package name and resource id.
        assertEquals(DataSource.toDataSource(app, android.net.Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.lamp_tap)).toString(), shadowOf(player).getDataSource().toString());
    }

    @Test
    public void theLockerGuideOpensOnTheFirstStartOnly() {
        // The first start opens the locker guide. The second start within the same test opens
        // nothing, so the first start's record of the guide persists.
        start();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(LockerFullScreenGuideActivity.class.getName(), guide.getComponent().getClassName());
        start();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theScreenReceiverIsRegisteredWhileTheScreenLives() {
        // The SCREEN_OFF receiver exists while the activity lives and is gone after destroy; the
        // object from b_2.a(app) must also hold the test's Application.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        b_2 locker = b_2.a(app);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertEquals(app, locker.a);
    }

    @Test
    public void aCameraErrorShowsOneToast() {
        // No camera is added, so turning the light on fails. The slides go on, off and on, and
        // after idling exactly one toast has been shown, with the camera-open error text.
        MainActivity activity = start();
        slide(activity, 1);
        slide(activity, activity.findViewById(R.id.switch_vsb).getHeight() - 1);
        slide(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.err_open_camera), ShadowToast.getTextOfLatestToast());
    }
}
