package org.guru.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.guru.GuruSdk;
import org.guru.openapi.AbstractStatListener;
import org.guru.update.data.model.UpdateInfo;
import org.json.JSONObject;
import org.obvabex.common.utils.FileUtil;
import org.obvabex.common.utils.Hex;

/**
 * Replacement for the update library's checker. A check reads the update info at the operator's
 * upgrade URL: {"version", "title", "message", "apk", "image", "prompt", "files": {name: md5}}.
 * The served version is compared with the app's, part by part. Each named config file whose MD5
 * differs from the copy in use is downloaded into the files dir and reported to the operator's
 * config callback. The listener then hears the result on the main thread.
 */
public final class UpgradeManager {

    public final Context context;
    public volatile UpdateInfo updateInfo;
    public volatile boolean checking;
    private final GuruSdk sdk;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpgradeManager(Context context, GuruSdk sdk) {
        this.context = context;
        this.sdk = sdk;
    }

    /**
     * Checks the server now, on the calling thread, and clears checking when done.
     */
    public void check() {
        checking = true;
        stat(AbstractStatListener.EVENT_CHECK);
        UpdateInfo info;
        try {
            URL url = new URL(sdk.operator.getUpgradeUrl());
            JSONObject json = new JSONObject(new String(IOUtils.toByteArray(url), "UTF-8"));
            String version = json.optString("version");
            boolean update = compareVersions(version, sdk.config.version) > 0;
            String image = null;
            if (update && json.has("image")) {
                File file = new File(context.getCacheDir(), "update_image");
                download(new URL(url, json.getString("image")), file);
                image = file.getPath();
            }
            String apk = json.has("apk") ? new URL(url, json.getString("apk")).toString() : null;
            info = new UpdateInfo(version, json.optString("title"), json.optString("message"), image, apk,
                    update, json.optBoolean("prompt", true), sdk.operator.resources.noUpdateRes);
            updateFiles(url, json.optJSONObject("files"));
            stat(update ? AbstractStatListener.EVENT_UPDATE_FOUND : AbstractStatListener.EVENT_NO_UPDATE);
        } catch (Exception e) {
            info = new UpdateInfo(null, null, null, null, null, false, false, sdk.operator.resources.networkErrorRes);
            stat(AbstractStatListener.EVENT_CHECK_FAILED);
        }
        updateInfo = info;
        final UpdateInfo result = info;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sdk.listener.onUpdateChecked(result);
                if (result.hasUpdate()) {
                    sdk.listener.onUpdateAvailable(result);
                }
            }
        });
        checking = false;
    }

    private void updateFiles(URL base, JSONObject files) throws Exception {
        if (files == null) {
            return;
        }
        for (Iterator<String> names = files.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!files.getString(name).equalsIgnoreCase(md5OfCopyInUse(name))) {
                download(new URL(base, name), new File(context.getFilesDir(), name));
                sdk.operator.configCallback.notifyFileUpdated(name);
            }
        }
    }

    /**
     * MD5 of the copy that the app reads: the updated one in the files dir, else the shipped asset.
     */
    private String md5OfCopyInUse(String name) {
        InputStream in = null;
        try {
            in = FileUtil.openLatestFile(context, name);
            return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(IOUtils.toByteArray(in)));
        } catch (Exception e) {
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private void stat(int id) {
        if (sdk.config.statListener != null) {
            sdk.config.statListener.notifyEvent(id);
        }
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0.
     */
    public static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i].trim()) : 0;
            long q = i < y.length ? Long.parseLong(y[i].trim()) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    public static void download(URL url, File target) throws Exception {
        File part = new File(target.getPath() + ".part");
        FileUtils.copyURLToFile(url, part);
        if (!part.renameTo(target)) {
            throw new java.io.IOException("cannot write " + target);
        }
    }
}
