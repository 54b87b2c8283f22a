package org.galvalor.v5helper.lib;

import android.content.Context;

/**
 * Holds the remote config that V5RemoteConfig reads through. None is set in this app, so every
 * value falls back to its default.
 */
public final class StarkV5Helper {

    public interface NeptuneRemoteConfigImpl {
        String getString(Context context, String key, String defValue);

        long getLong(Context context, String key, long defValue);

        double getDouble(Context context, String key, double defValue);

        int getInt(Context context, String key, int defValue);
    }

    private static NeptuneRemoteConfigImpl remoteConfig;

    private StarkV5Helper() {
    }

    public static NeptuneRemoteConfigImpl getRemoteConfig() {
        return remoteConfig;
    }
}
