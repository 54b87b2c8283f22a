package org.guru.core;

/**
 * Replacement for the update library's queued check: runs a check of the manager.
 */
public final class UpgradeManager$5 implements Runnable {

    private final UpgradeManager manager;

    public UpgradeManager$5(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.check();
    }
}
