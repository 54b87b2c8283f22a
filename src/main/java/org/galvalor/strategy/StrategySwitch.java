package org.galvalor.strategy;

/**
 * Whether A/B strategy keys take part in config reads. Off: only the common keys are read.
 */
public final class StrategySwitch {

    private StrategySwitch() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
