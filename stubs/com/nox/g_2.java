package com.nox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

import com.nox.data.NoxInfo;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Replacement for the nox update library's check that the user asks for: a(context) reads the
 * update info at the config's check URL in the background and hands it to the "manual" handler on
 * the main thread, or null when the served version is not newer than the app's or the check
 * failed.
 */
public final class g_2 {

    private g_2() {
    }

    public static void a(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                NoxInfo info;
                try {
                    URL url = new URL(NoxConfig.installed().getCheckUrl());
                    info = NoxInfo.fromJson(new JSONObject(new String(IOUtils.toByteArray(url), "UTF-8")), url);
                    String installed = appContext.getPackageManager()
                            .getPackageInfo(appContext.getPackageName(), 0).versionName;
                    if (!info.isNewerThan(installed)) {
                        info = null;
                    }
                } catch (Exception e) {
                    info = null;
                }
                final NoxInfo result = info;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NoxHandler handler = NoxHandler.get("manual");
                        if (handler != null) {
                            handler.handle(result);
                        }
                    }
                });
            }
        }, "nox-check").start();
    }
}
