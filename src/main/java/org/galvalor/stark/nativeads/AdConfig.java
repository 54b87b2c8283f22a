/*
 * Keeps one lazily created AdConfig, built under a class lock and carrying a public settings
 * field. Beside it sits a static enabled switch that starts true and is read and set without
 * locking.
 */
package org.galvalor.stark.nativeads;

import org.galvalor.stark.settings.Settings;

public final class  AdConfig {
    private static AdConfig instance;
    public Settings settings;

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        AdConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    private AdConfig() {

    }

}
