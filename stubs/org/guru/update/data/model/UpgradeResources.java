/*
 * Each resource id left unset in the builder reaches the result as 0, the default for an int
 * field.
 */
package org.guru.update.data.model;

import android.content.Context;

/**
 * Replacement for the update library's resource set: the app's texts and icons for the dialog,
 * the notification and the messages, the service that it names, and the download dir.
 */
public final class UpgradeResources {

    public static class Builder {
        protected final Context context;
        protected final Class<?> serviceClass;
        protected final String cacheDir;
        protected int dialogTitleRes;
        protected int notificationTickerRes;
        protected int downloadButtonRes;
        protected int startDownloadRes;
        protected int notifyTitleRes;
        protected int notifyMessageRes;
        protected int noUpdateRes;
        protected int updateStartRes;
        protected int networkErrorRes;
        protected int smallIconRes;
        protected int largeIconRes;

        public Builder(Context context, Class<?> serviceClass, String cacheDir) {
            this.context = context;
            this.serviceClass = serviceClass;
            this.cacheDir = cacheDir;
        }

        public UpgradeResources build() {
            return new UpgradeResources(this);
        }
    }

    public final Class<?> serviceClass;
    public final String cacheDir;
    public final int notificationTickerRes;
    public final int startDownloadRes;
    public final int notifyTitleRes;
    public final int notifyMessageRes;
    public final int noUpdateRes;
    public final int networkErrorRes;
    public final int smallIconRes;

    private UpgradeResources(Builder builder) {
        serviceClass = builder.serviceClass;
        cacheDir = builder.cacheDir;
        notificationTickerRes = builder.notificationTickerRes;
        startDownloadRes = builder.startDownloadRes;
        notifyTitleRes = builder.notifyTitleRes;
        notifyMessageRes = builder.notifyMessageRes;
        noUpdateRes = builder.noUpdateRes;
        networkErrorRes = builder.networkErrorRes;
        smallIconRes = builder.smallIconRes;
    }
}
