package org.galvalor.stark.nativeads;

/**
 * Base of every loaded ad: its load timeout, and whether its load was stopped.
 */
public abstract class BaseAd {

    public abstract int getTimeoutMillis();

    public abstract boolean isStopped();

    public abstract void stop();
}
