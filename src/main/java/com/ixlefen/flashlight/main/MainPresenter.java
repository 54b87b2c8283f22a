/*
 * Keeps the flashlight's on/off flag and mode and turns them into CameraController states: 0 when
 * stopping, 1 for FLASH, and 2 tagged "sos" for SOS. toggleMode is the entry point the screen
 * uses. It logs the switch and then calls stopFlashing or startFlashing depending on flashOn. Each
 * of those acts only when flashOn holds the opposite value, so every start is paired with one
 * stop. As a camera listener, the presenter releases the light when told the camera was released
 * and shows one error toast per presenter. A Handler tied to the constructing thread's looper
 * posts that toast and, on message 2, stops a steady light and releases the camera.
 */
package com.ixlefen.flashlight.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlefen.flashlight.R;
import com.ixlefen.flashlight.core.CameraController;
import com.ixlefen.flashlight.core.FlashMode;
import com.ixlefen.flashlight.core.PreferenceHelper;
import com.ixlefen.flashlight.stats.analytics.Analytics;

import java.util.ArrayList;

public final class MainPresenter extends MainContract.BaseMainPresenter implements CameraController.CameraListener {
    /**
     * Mode passed to the last successful startFlashing; reset to NONE on stop, and callers pass it
     * back to stopFlashing so the matching teardown runs.
     */
    FlashMode mode = FlashMode.NONE;

    private MediaPlayer tapPlayer;
    private boolean started = false;
    CameraController cameraController;
    /**
     * Set on the first camera error so the toast appears only once for this presenter's lifetime.
     */
    private boolean cameraErrorShown;
    Context context;
    private ArrayList<Integer> sosPattern = new ArrayList();

    /**
     * True from a successful startFlashing until the next stopFlashing; MainActivity reads it
     * directly to know whether toggleMode will turn the light on or off.
     */
    boolean flashOn;

    /**
     * Speed level set by MainActivity's scroll handler; any value above 0 makes toggleMode start
     * SOS instead of the requested mode.
     */
    int sosSpeed;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 stops a steady light with stopFlashing(FLASH) and then releases the
            // camera; other codes are ignored.
            switch (msg.what) {
                case 2:
                    MainPresenter.this.stopFlashing(FlashMode.FLASH);
                    MainPresenter.this.releaseLight();
                    return;
                default:
            }
        }
    };

    @Override
    public final void onDestory() {
        super.onDestory();
        // Releasing and nulling the player lets playTapSound create a fresh one if it runs again.
        if (tapPlayer != null) {
            tapPlayer.release();
            tapPlayer = null;
        }
    }

    public final void playTapSound() {
        // Sound is off when no preference is stored. The player is created on the first enabled
        // tap and reused afterwards.
        if (PreferenceHelper.getBoolean(this.context, "key_setting_voice_enable", false)) {
            if (this.tapPlayer == null) {
                this.tapPlayer = MediaPlayer.create(this.context, R.raw.lamp_tap);
            }
            this.tapPlayer.start();
        }
    }

    private void releaseLight() {
        // Does nothing if the activity never set the controller; otherwise state 0 is set before
        // release.
        if (this.cameraController != null) {
            this.cameraController.setState(0, null);
            this.cameraController.release();
        }
    }

    @Override
    public final void onCameraReleased() {
        releaseLight();
    }

    @Override
    public final void onCameraError() {
        if (!this.cameraErrorShown) {
            this.cameraErrorShown = true;
            // The toast goes through the handler rather than being shown directly, so it runs on
            // the handler's looper thread whichever thread reports the error.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(MainPresenter.this.context, R.string.err_open_camera, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public final void toggleMode(FlashMode flashMode) {
        // Every toggle clears the morse code guide flag, whichever way it switches.
        PreferenceHelper.putBoolean(context, "sp_key_show_morse_code_guide", false);
        String eventName = "flashlight_switch";
        String category = "flashlight";
        int toState = 1;
        // For example, with flashOn true the event logs from_state 1 and to_state 0; with it false
        // it logs 0 and 1.
        int fromState = flashOn ? 1 : 0;
        if (flashOn) {
            toState = 0;
        }
        // Both names are non-empty literals, so the event is always logged under the flashlight
        // category.
        if (!TextUtils.isEmpty(eventName)) {
            Bundle bundle = new Bundle();
            bundle.putString("name_s", eventName);

            bundle.putInt("AA_from_state", fromState);
            bundle.putInt("AA_to_state", toState);
            if (TextUtils.isEmpty(category)) {
                Analytics.logEvent(bundle);
            } else {
                Analytics.logEvent(category, bundle);
            }
        }
        if (flashOn) {
            stopFlashing(mode);
        } else {
            // Turning on picks SOS whenever a speed level is set, so a FLASH request from the
            // slider becomes SOS at level 1 and up.
            startFlashing(sosSpeed > 0 ? FlashMode.SOS : flashMode);
        }
    }

    public final void startFlashing(FlashMode flashMode) {
        // Does nothing if the light is already on, so a second start cannot overwrite mode.
        if (!this.flashOn) {
            this.flashOn = true;
            this.mode = flashMode;
            switch (flashMode) {
                case FLASH:
                    if (this.cameraController.state != 1) {
                        this.cameraController.setState(1, null);
                        return;
                    }
                    return;
                case SOS:
                    // SOS schedules message 1 one second ahead, which stopFlashing(SOS) removes,
                    // and sets camera state 2 tagged "sos".
                    if (this.handler != null) {
                        this.handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    this.cameraController.setState(2, "sos");
                    return;
                // Any other mode still sets flashOn and mode but changes no camera state.
                default:
            }
        }
    }

    public final void stopFlashing(FlashMode flashMode) {
        // Ignored when already off. The argument, not the mode field, picks the teardown, and the
        // field is reset here, so callers must read mode before the call, as MainActivity does by
        // passing mPresenter.mode.
        if (this.flashOn) {
            this.flashOn = false;
            this.mode = FlashMode.NONE;
            switch (flashMode) {
                case FLASH:
                    if (this.cameraController.state != 0) {
                        this.cameraController.setState(0, null);
                        return;
                    }
                    return;
                case SOS:
                    // SOS always forces state 0 and drops any pending message 1 left by
                    // startFlashing.
                    this.cameraController.setState(0, null);
                    if (this.handler != null) {
                        this.handler.removeMessages(1);
                        return;
                    }
                    return;
                default:
            }
        }
    }
}
