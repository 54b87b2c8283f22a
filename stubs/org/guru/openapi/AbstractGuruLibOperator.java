package org.guru.openapi;

import android.content.Context;

import org.guru.update.data.model.UpgradeResources;

/**
 * Replacement for the update library's operator: the app's subclass gives the upgrade URL and
 * hooks init (when the library starts) and onReady (once it has started).
 */
public abstract class AbstractGuruLibOperator {

    protected final Context context;
    public final ConfigUpdateCallback configCallback;
    public final UpgradeResources resources;

    public AbstractGuruLibOperator(Context context, ConfigUpdateCallback callback, UpgradeResources.Builder resources) {
        this.context = context.getApplicationContext();
        this.configCallback = callback;
        this.resources = resources.build();
    }

    protected void init() {
    }

    protected void onReady() {
    }

    public abstract String getUpgradeUrl();

    /**
     * Called by the library when it starts.
     */
    public final void start() {
        init();
        onReady();
    }
}
