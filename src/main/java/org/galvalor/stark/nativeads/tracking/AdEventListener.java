package org.galvalor.stark.nativeads.tracking;

/**
 * Told when the user clicks an ad.
 */
public interface AdEventListener {
    void onAdClicked();
}
