package org.guru.core;

import org.guru.update.data.model.UpdateInfo;

/**
 * Replacement for the update library's listener: told of every check, and of an available update.
 */
public interface UpgradeListener {
    void onUpdateChecked(UpdateInfo info);

    void onUpdateAvailable(UpdateInfo info);
}
