package com.ixlefen.flashlight.core;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the camera torch. State 0 is off, 1 on, and 2 blinks the torch, switching it every
 * sosInterval ms. Listeners hear when the camera can't be used and when another app takes it.
 */
public final class CameraController {

    public interface CameraListener {
        void onCameraReleased();

        void onCameraError();
    }

    /**
     * Time the torch stays on, and off, while blinking.
     */
    public static long sosInterval = 300L;

    private static CameraController instance;

    public final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    public int state;

    private final CameraManager cameraManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String cameraId;
    private boolean torchOn;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            if (setTorch(!torchOn)) {
                handler.postDelayed(this, sosInterval);
            }
        }
    };

    private CameraController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeUnavailable(String id) {
                    if (id.equals(cameraId)) {
                        for (CameraListener listener : listeners) {
                            listener.onCameraReleased();
                        }
                    }
                }
            }, handler);
        } catch (RuntimeException ignored) {
            // no camera service: setState reports the error when the torch is used
        }
    }

    public static synchronized CameraController getInstance(Context context) {
        if (instance == null) {
            instance = new CameraController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sets the torch to the state; tag names who asked for it.
     */
    public void setState(int state, String tag) {
        handler.removeCallbacks(blink);
        this.state = state;
        if (state == 2) {
            blink.run();
        } else {
            setTorch(state == 1);
        }
    }

    /**
     * Stops any blinking and gives the camera up; the next setState looks for it again.
     */
    public void release() {
        handler.removeCallbacks(blink);
        cameraId = null;
    }

    private boolean setTorch(boolean on) {
        try {
            if (cameraId == null) {
                cameraId = cameraManager.getCameraIdList()[0];
            }
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
            return true;
        } catch (Exception e) {
            for (CameraListener listener : listeners) {
                listener.onCameraError();
            }
            return false;
        }
    }
}
