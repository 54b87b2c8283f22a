package com.nox.data;

import android.content.Context;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the nox update library's update info: id, texts, version, the download link,
 * the icon and banner URLs, and flags: 1 notify only, 2 admin, 4 for users, 8 screen off,
 * 16 full screen, 32 rich icon.
 */
public final class NoxInfo {

    public static final int FLAG_NOTIFY_ONLY = 1;
    public static final int FLAG_ADMIN = 2;
    public static final int FLAG_FOR_USER = 4;
    public static final int FLAG_SCREEN_OFF = 8;

    public long id;
    public String title;
    public String message;
    public String versionName;
    public String url;
    public String iconUrl;
    public String bannerUrl;
    public int flags;

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * The library's debug mode, 0 when off.
     */
    public static int getMode(Context context) {
        return context.getSharedPreferences("nox", Context.MODE_PRIVATE).getInt("mode", 0);
    }

    public boolean isValid() {
        return id > 0 && title != null && !title.isEmpty();
    }

    public boolean isNotifyOnly() {
        return hasFlag(flags, FLAG_NOTIFY_ONLY);
    }

    public boolean isAdmin() {
        return hasFlag(flags, FLAG_ADMIN);
    }

    public boolean isForUser() {
        return hasFlag(flags, FLAG_FOR_USER);
    }

    public boolean isScreenOff() {
        return hasFlag(flags, FLAG_SCREEN_OFF);
    }

    public boolean hasLink() {
        return url != null && !url.isEmpty();
    }

    /**
     * Whether this version is newer than the given one, compared part by part as numbers.
     */
    public boolean isNewerThan(String version) {
        String[] x = versionName == null ? new String[0] : versionName.split("\\.");
        String[] y = version == null ? new String[0] : version.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i].trim()) : 0;
            long q = i < y.length ? Long.parseLong(y[i].trim()) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /**
     * Reads {"id", "title", "message", "version", "apk", "icon", "banner", "flags"}; links are
     * relative to base.
     */
    public static NoxInfo fromJson(JSONObject json, URL base) throws JSONException, java.net.MalformedURLException {
        NoxInfo info = new NoxInfo();
        info.id = json.optLong("id");
        info.title = json.optString("title", null);
        info.message = json.optString("message", null);
        info.versionName = json.optString("version", null);
        info.url = json.has("apk") ? new URL(base, json.getString("apk")).toString() : null;
        info.iconUrl = json.has("icon") ? new URL(base, json.getString("icon")).toString() : null;
        info.bannerUrl = json.has("banner") ? new URL(base, json.getString("banner")).toString() : null;
        info.flags = json.optInt("flags");
        return info;
    }

    public String toJson() {
        try {
            return new JSONObject().put("id", id).put("title", title).put("message", message)
                    .put("version", versionName).put("apk", url).put("icon", iconUrl)
                    .put("banner", bannerUrl).put("flags", flags).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
