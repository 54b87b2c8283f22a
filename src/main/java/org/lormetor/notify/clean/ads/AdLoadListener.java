/*
 * Callback that receives a native ad once a loader has one.
 */
package org.lormetor.notify.clean.ads;

import org.galvalor.stark.nativeads.k;

public interface AdLoadListener {
    void onAdLoaded(k ad);
}
