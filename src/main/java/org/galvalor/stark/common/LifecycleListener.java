package org.galvalor.stark.common;

/**
 * An ad network's hooks into the hosting activity's lifecycle.
 */
public interface LifecycleListener {
}
