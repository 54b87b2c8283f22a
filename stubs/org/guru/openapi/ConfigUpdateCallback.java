package org.guru.openapi;

/**
 * Replacement for the update library's hook told of each config file that a check replaced.
 */
public abstract class ConfigUpdateCallback {

    protected abstract void onFileUpdated(String name);

    /**
     * Called by the library with the name of a file that it wrote into the files dir.
     */
    public final void notifyFileUpdated(String name) {
        onFileUpdated(name);
    }
}
