package com.nox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import com.nox.data.NoxInfo;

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
                    InputStream in = url.openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    info = NoxInfo.fromJson(new JSONObject(out.toString("UTF-8")), url);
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
