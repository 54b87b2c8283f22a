package org.galvalor.stark.core;

/**
 * Told when an ad network's load fails.
 */
public interface AdLoadListener {
    void onLoadFailed(AdErrorCode code);
}
