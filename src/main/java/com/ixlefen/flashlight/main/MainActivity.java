/*
 * Runs the main flashlight screen: a vertical slider switches the light, a horizontal scroll picks
 * an SOS speed level, and a settings icon opens SettingActivity. Slider and scroll callbacks drive
 * MainPresenter through its flashOn flag, sosSpeed and mode fields and its toggleMode,
 * startFlashing and stopFlashing methods. The scroll handler also rewrites the static
 * CameraController.sosInterval, which is shared by every user of that class. onCreate registers a
 * screen on/off receiver that onDestroy unregisters. onDestroy also detaches the banner's ad pool
 * listeners and clears its pending handler messages. The presenter's camera controller is only set
 * in initPresenter, so the flash calls here depend on it having run.
 */
package com.ixlefen.flashlight.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.core.CameraController;
import com.ixlefen.flashlight.core.FlashMode;
import com.ixlefen.flashlight.core.PreferenceHelper;
import com.ixlefen.flashlight.stats.analytics.Analytics;
import com.ixlefen.flashlight.set.SettingActivity;
import com.ixlefen.flashlight.stark.ads.cache.HighAdPool;
import com.ixlefen.flashlight.stark.ads.cache.RollerAdManager;
import com.ixlefen.flashlight.stark.ads.cache.MiddleAdPool;
import com.ixlefen.flashlight.stark.ads.cache.LowAdPool;
import com.ixlefen.flashlight.stark.ads.view.R5AdsBannerView;
import com.ixlefen.flashlight.widget.CustomHorScrollView;
import com.ixlefen.flashlight.widget.VerticalSeekBar;

import commercial.common.BaseActivity;

import org.neptune.extention.PlanetNeptune;
import org.galvalor.sdk.activity.LockerFullScreenGuideActivity;
import org.galvalor.sdk.batterylocker.a.b_2;
import org.galvalor.sdk.utils.q;

public class MainActivity extends BaseActivity<MainPresenter, MainModel>
        implements View.OnClickListener, MainContract.MainView, CustomHorScrollView
        .HorizontalScrollListener , VerticalSeekBar.SlideChangeListener{

    /**
     * Last SOS speed index applied by onScrollChanged; it starts at 0, so scrolling that stays
     * inside the first 280 pixels never counts as a change.
     */
    private int sosSpeedLevel;

    private TextView sosSpeedText;

    private VerticalSeekBar switchSeekBar;
    /**
     * Last slider position truncated to an int, with 50 as the on/off threshold; onActionUp reads
     * it to decide which end to snap to.
     */
    private int switchProgress = 0;

    /**
     * Kept so onDestroy can detach its ad manager listeners and clear its handler.
     */
    private R5AdsBannerView bannerView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Register the locker's screen on/off receiver
        b_2 screenReceiver = b_2.a(org.galvalor.sdk.f.a_2.a(mContext).a);
        // Registration is skipped when the holder's a field is null, and any exception from
        // registerReceiver is swallowed, so a failure leaves the receiver unregistered without
        // ending onCreate.
        if (screenReceiver.a != null) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                screenReceiver.a.registerReceiver(screenReceiver.b, filter);
            } catch (Exception e) {
            }
        }
        // Show the full-screen locker guide only the first time
        org.galvalor.sdk.f.a_2 lockerConfig = org.galvalor.sdk.f.a_2.a(mContext);
        if (lockerConfig.a != null) {
            // The value read under this key is compared with zero; when it is zero or below, it is
            // incremented and written back under the same key before the guide activity starts.
            int showTimes = q.a(lockerConfig.a, "locker.full.screen.show.times");
            if (showTimes <= 0) {
                showTimes++;
                q.a(lockerConfig.a, "locker.full.screen.show.times", showTimes);
                Intent intent = new Intent(lockerConfig.a, LockerFullScreenGuideActivity.class);
                // NEW_TASK lets the start work even if lockerConfig.a is not an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lockerConfig.a.startActivity(intent);
            }
        }
    }

    @Override
    public int getLayouId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void initPresenter() {
        this.mPresenter.init(this, mModel);
        this.mPresenter.context = mContext;
        // The presenter adds itself as a listener so it receives camera release and error
        // callbacks.
        this.mPresenter.cameraController = CameraController.getInstance(mContext);
        this.mPresenter.cameraController.listeners.add(this.mPresenter);
    }

    @Override
    protected void initView() {
        updateHeadView(false);
        findViewById(R.id.setting_iv).setOnClickListener(this);
        sosSpeedText = findViewById(R.id.sos_speed_tv);
        CustomHorScrollView sosScrollView = findViewById(R.id.sos_sv);
        sosScrollView.setOnScrollListener(this);
        switchSeekBar = findViewById(R.id.switch_vsb);
        switchSeekBar.setOnSlideChangeListener(this);
        bannerView = findViewById(R.id.r5_banner_view);
    }

    @Override
    public final void onScrollChanged(int l) {
        // Each 280 pixels of horizontal scroll is one speed step, for example l = 650 gives index
        // 650 / 280 = 2.
        int index = l / 280;
        // All the work below runs only when the step changes, so small scrolls within one step do
        // not replay the tap sound or restart SOS.
        if (this.sosSpeedLevel != index) {
            this.sosSpeedText.setText(String.valueOf(index));
            this.mPresenter.sosSpeed = index;
            if (index == 0) {
                CameraController.sosInterval = 300L;
            } else {
                // Levels 0 and 1 both give 300 ms, and each further level removes 30 ms, so level
                // 4 gives 300 - 3 * 30 = 210 ms.
                CameraController.sosInterval = 300L - (index - 1) * 30L;
            }
            this.mPresenter.playTapSound();
            // At speed 0, stopFlashing clears flashOn, and toggleMode then starts a steady FLASH.
            // Any other level restarts SOS so the new interval takes effect.
            if (mPresenter.flashOn) {
                if (mPresenter.sosSpeed == 0) {
                    mPresenter.stopFlashing(mPresenter.mode);
                    mPresenter.toggleMode(FlashMode.FLASH);
                } else {
                    mPresenter.stopFlashing(mPresenter.mode);
                    mPresenter.startFlashing(FlashMode.SOS);
                }
            }
            this.sosSpeedLevel = index;
            // Persists the level index itself as a long, not an accumulated count.
            PreferenceHelper.putLong(this.mContext, "key_main.strobe.swipe.count", index);
        }
    }

    @Override
    public final void onProgressChanged(float progress) {
        // Stored so onActionUp can choose the snap end after the drag ends.
        this.switchProgress = (int) progress;
        // While dragging, the light follows the slider live. toggleMode flips rather than sets, so
        // it is called only when flashOn differs from the side of 50 the slider is on. When
        // sosSpeed is above 0, turning on starts SOS instead of a steady light.
        if (progress < 50) {
            switchSeekBar.setThumb(R.mipmap.switch_seekbar_btn_close);
            if (this.mPresenter.flashOn) {
                this.mPresenter.toggleMode(FlashMode.FLASH);
            }
        } else {
            switchSeekBar.setThumb(R.mipmap.switch_seekbar_btn_open);

            if (!this.mPresenter.flashOn) {
                this.mPresenter.toggleMode(FlashMode.FLASH);
            }
        }
    }

    @Override
    public final void onActionUp() {
        this.mPresenter.playTapSound();
        // On release the slider snaps to 0 or 100 from the last drag position; the flashOn checks
        // make this a no-op when onProgressChanged already matched the light to that side.
        if (this.switchProgress < 50) {
            this.switchSeekBar.setProgress(0);
            if (this.mPresenter.flashOn) {
                this.mPresenter.toggleMode(FlashMode.FLASH);
            }
        } else {
            this.switchSeekBar.setProgress(100);
            if (!this.mPresenter.flashOn) {
                this.mPresenter.toggleMode(FlashMode.FLASH);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A light still on at resume is flipped off by toggleMode, so the presenter's flag is
        // false after every resume.
        if (this.mPresenter.flashOn) {
            this.mPresenter.toggleMode(FlashMode.FLASH);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_iv:
                Analytics.logEvent("settings_btn", "main_ui");
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; an exception from unregisterReceiver, such as for
        // a receiver that never got registered, is swallowed.
        b_2 screenReceiver = b_2.a(org.galvalor.sdk.f.a_2.a(mContext).a);
        if (screenReceiver.a != null) {
            try {
                screenReceiver.a.unregisterReceiver(screenReceiver.b);
            } catch (Exception e) {
            }
        }
        // Removes the ad manager's listeners from all three pool singletons so they stop holding
        // them after this activity is gone, then clears the manager's own listener.
        R5AdsBannerView banner = bannerView;
        if (banner.adManager != null) {
            RollerAdManager adManager = banner.adManager;
            HighAdPool.getInstance(adManager.context).removeListener(adManager.highListener);
            MiddleAdPool.getInstance(adManager.context).removeListener(adManager.middleListener);
            LowAdPool.getInstance(adManager.context).removeListener(adManager.lowListener);
            adManager.listener = null;
        }
        if (banner.handler != null) {
            // The null token removes every pending callback and message, so delayed banner work
            // cannot run after destroy.
            banner.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlanetNeptune.c();
        org.guru.d.a_2.a(this);
    }
}
