package org.galvalor.stark.openapi;

/**
 * Told when a shown ad's screen is gone.
 */
public interface AdActionListener {
    void onDismissed();
}
