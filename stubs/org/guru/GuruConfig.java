/*
 * The builder keeps only the application context; build() creates the stat listener and toast
 * presenter from their classes with no-argument constructors, leaves null for an unset class, and
 * throws IllegalArgumentException when creation fails.
 */
package org.guru;

import android.content.Context;

import org.guru.openapi.AbstractStatListener;
import org.guru.openapi.AbstractToastPresenter;

/**
 * Replacement for the update library's settings: the app's package and version, the cache dir,
 * whether to check on its own, and the app's stat listener and toast presenter.
 */
public final class GuruConfig {

    public static class Builder {
        protected final Context context;
        protected final String packageName;
        protected final String version;
        protected String cacheDir;
        protected boolean autoCheck;
        protected Class<? extends AbstractStatListener> statListenerClass;
        protected Class<? extends AbstractToastPresenter> toastPresenterClass;

        public Builder(Context context, String packageName, String version) {
            this.context = context.getApplicationContext();
            this.packageName = packageName;
            this.version = version;
        }

        public GuruConfig build() {
            return new GuruConfig(this);
        }
    }

    public final Context context;
    public final String packageName;
    public final String version;
    public final String cacheDir;
    public final boolean autoCheck;
    public final AbstractStatListener statListener;
    public final AbstractToastPresenter toastPresenter;

    private GuruConfig(Builder builder) {
        context = builder.context;
        packageName = builder.packageName;
        version = builder.version;
        cacheDir = builder.cacheDir;
        autoCheck = builder.autoCheck;
        statListener = newInstance(builder.statListenerClass);
        toastPresenter = newInstance(builder.toastPresenterClass);
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            return type == null ? null : type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + type, e);
        }
    }
}
