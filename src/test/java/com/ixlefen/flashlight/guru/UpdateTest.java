/*
 * Runs the app's update, remote-file and push-notification flows end to end against a local
 * UpdateServer. setUp gives each test a fresh Application and a new server whose root is a
 * temporary folder, with files served from its "flashlight" subfolder. A test writes update.json
 * and an apk with serve or serveUpdate, then starts a check from a screen, the service, the SDK or
 * a handler. It polls the outcome with await, which runs the main looper between polls so results
 * from background threads get delivered. tearDown stops the server so the port is free for the
 * next test.
 */
package com.ixlefen.flashlight.guru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.azck.AzckActivity;
import com.azck.UniversalReceiver;
import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.TestApp;
import com.ixlefen.flashlight.TorchService;
import com.ixlefen.flashlight.guru.dialog.UpdateDialog;
import com.ixlefen.flashlight.main.MainActivity;
import com.ixlefen.flashlight.set.SettingActivity;
import com.ixlefen.flashlight.stark.ads.config.RollerAdsLoader;
import com.nox.NoxHandler;
import com.nox.data.NoxInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.guru.GuruSdk;
import org.guru.core.UpgradeManager;
import org.guru.server.UpdateServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.obvabex.common.utils.Hex;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private UpdateServer server;
    private File served;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
        served = folder.newFolder("flashlight");
        // The server's root is the temporary folder itself, so files written into the "flashlight"
        // subfolder are served under the flashlight path that notifyOnly's icon URL also uses.
        server = new UpdateServer(folder.getRoot(), 18443);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Overwrites any earlier file of the same name, so a test can change what the server returns
     * partway through, as the pending-prompt test does.
     */
    private void serve(String name, String content) throws Exception {
        Files.write(new File(served, name).toPath(), content.getBytes("UTF-8"));
    }

    /**
     * Tests pass 2.0.2.1003 where they expect an update and 2.0.1.1002 where they expect none.
     * extra is appended inside the JSON object, so it must begin with a comma, for example ",
     * \"files\": {...}".
     */
    private void serveUpdate(String version, String extra) throws Exception {
        serve("update.json", "{\"id\": 7, \"version\": \"" + version + "\", \"title\": \"Brighter\","
                + " \"message\": \"A brighter torch\", \"apk\": \"app.apk\"" + extra + "}");
        serve("app.apk", "apk");
    }

    /**
     * Checks the condition before the first idle, so a condition that already holds returns at
     * once. Otherwise each round runs the queued main-looper work and sleeps 20 ms so server and
     * download threads can progress, and after 10 seconds it throws AssertionError.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The idle lets the list lay out its rows, without which getChildAt would return null; index 3
     * is the fourth of the settings screen's four rows.
     */
    private void clickUpdateRow() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.setting_list_view);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(3).findViewById(R.id.setting_standard_root).performClick();
    }

    @Test
    public void theUpdateRowShowsANewerVersion() throws Exception {
        serveUpdate("2.0.2.1003", "");
        clickUpdateRow();
        // peek leaves the intent queued, so the assertion below can still take it with
        // getNextStartedActivity.
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(AzckActivity.class.getName());
        });
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(AzckActivity.EXTRA_INFO).contains("Brighter"));
    }

    @Test
    public void theUpdateRowSaysSoWhenThereIsNoNewerVersion() throws Exception {
        serveUpdate("2.0.1.1002", "");
        clickUpdateRow();
        await(() -> app.getString(R.string.update_check_no_update).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAvailableUpdateShowsTheDialogWhoseButtonDownloadsIt() throws Exception {
        serveUpdate("2.0.2.1003", "");
        // External storage must be mounted, because the download is expected as a file under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A brighter torch", dialog.messageView.getText().toString());
        dialog.confirmButton.performClick();
        File apk = new File(Environment.getExternalStorageDirectory(),
                "/emoji/flashlight/cache/com.ixlefen.flashlight-2.0.2.1003.apk");
        await(apk::isFile);
        // After the apk file exists, the next started activity must carry the Android
        // package-archive MIME type, which is the install step.
        await(() -> shadowOf(app).peekNextStartedActivity() != null
                && "application/vnd.android.package-archive".equals(shadowOf(app).peekNextStartedActivity().getType()));
    }

    @Test
    public void aChangedAdsFileOnTheServerReloadsTheRollerSettings() throws Exception {
        // The MD5 hex is taken over exactly the bytes served, and update.json lists it under
        // "files". The loader is captured before MainActivity starts, so a new instance proves the
        // settings were reloaded after the file was fetched.
        String props = "roller.ads.high.str=fresh_src:f1\n";
        String hex = Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(props.getBytes("UTF-8")));
        serve("roller_strip_ads.prop", props);
        serveUpdate("2.0.1.1002", ", \"files\": {\"roller_strip_ads.prop\": \"" + hex + "\"}");
        final RollerAdsLoader old = RollerAdsLoader.getInstance(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> RollerAdsLoader.getInstance(app) != old);
        assertEquals("fresh_src:f1", RollerAdsLoader.getInstance(app).get("roller.ads.high.str", ""));
    }

    @Test
    public void theOperatorSchedulesTheTorchService() throws Exception {
        // No screen is started here, so the alarm under test must come from the app's start with
        // the fresh Application. Its saved intent is then replayed through TorchService to show
        // the update dialog.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TorchService.class.getName(), intent.getComponent().getClassName());
        assertEquals(10001, intent.getIntExtra("EXTRA_OPERATION_INDEX", 0));
        serveUpdate("2.0.2.1003", "");
        Robolectric.buildService(TorchService.class, intent).create().startCommand(0, 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void theUpdateNotificationsTapStartsTheUpgrade() throws Exception {
        serveUpdate("2.0.2.1003", "");
        // The check runs first so an update is known before the notification is posted. The
        // content intent of notification 1000 is then broadcast directly, as a tap would send it,
        // and the test waits for the apk download.
        GuruSdk.getInstance().engine.upgradeManager.check();
        UpdateDialogs.showNotification(app, false);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1000).contentIntent).getSavedIntent();
        app.sendBroadcast(tap);
        File apk = new File(Environment.getExternalStorageDirectory(),
                "/emoji/flashlight/cache/com.ixlefen.flashlight-2.0.2.1003.apk");
        await(apk::isFile);
    }

    @Test
    public void thePendingPromptShowsTheTipAndChecksAgainWhenThereIsNoUpdate() throws Exception {
        // The first check sees no newer version, and then the server is switched to a newer one.
        // showPendingUpdate shows the no-update toast from the earlier result and then starts
        // another check. The await passes only once that check has finished and found the update.
        serveUpdate("2.0.1.1002", "");
        UpgradeManager manager = GuruSdk.getInstance().engine.upgradeManager;
        manager.check();
        serveUpdate("2.0.2.1003", "");
        UpdatePromptHelper.showPendingUpdate();
        assertEquals(app.getString(R.string.update_check_no_update),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        await(() -> manager.updateInfo.hasUpdate() && !manager.checking);
    }

    /**
     * The icon URL points to a file the server does not have, so loading the icon fails; flags
     * include FLAG_NOTIFY_ONLY.
     */
    private NoxInfo notifyOnly() {
        NoxInfo info = new NoxInfo();
        info.id = 9;
        info.title = "Brighter";
        info.message = "Tap to update";
        info.flags = NoxInfo.FLAG_NOTIFY_ONLY | 32;
        info.iconUrl = "https://localhost:18443/flashlight/missing.png";
        return info;
    }

    @Test
    public void aNotificationShowsAtOnceInTheForegroundWithTheAppIconForAnIconThatFailsToLoad() throws Exception {
        // MainActivity is started first, so the app is in the foreground and the notification is
        // posted without waiting. A non-null large icon shows that a fallback icon replaced the
        // one that failed to load.
        Robolectric.buildActivity(MainActivity.class).setup();
        NoxHandler.get("notification").handle(notifyOnly());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertEquals("Brighter", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        assertNotNull(shadowOf(notifications).getAllNotifications().get(0).getLargeIcon());
    }

    @Test
    public void aNotificationWithABannerOpensThroughTheRichIntent() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        NoxInfo info = notifyOnly();
        // The banner URL is the same missing file. The posted content intent must equal the one
        // UniversalReceiver.getRichIntent builds for this info, the posted id and the
        // "notification" source.
        info.bannerUrl = info.iconUrl;
        NoxHandler.get("notification").handle(info);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await(() -> notifications.getActiveNotifications().length == 1);
        StatusBarNotification posted = notifications.getActiveNotifications()[0];
        assertEquals(UniversalReceiver.getRichIntent(app, info, posted.getId(), "notification"),
                posted.getNotification().contentIntent);
    }

    @Test
    public void aNotificationInTheBackgroundWaitsForTheNextActivityStart() throws Exception {
        // No activity is running, so the notification is held. Sleeping 300 ms and then idling
        // gives it time to post, yet none may appear until MainActivity starts.
        NoxHandler.get("notification").handle(notifyOnly());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertNotNull(shadowOf(notifications).getAllNotifications().get(0).contentIntent);
    }
}
