/*
 * Library callback that reports native-ad results to a NotifyCleanAdLoader owner. Success and
 * failure both clear the owner's loading flag. A non-null ad is stored on the owner and passed to
 * the listener. A null ad is treated as a no-fill failure.
 */
package org.lormetor.notify.clean.ads;

import android.util.Log;

import org.galvalor.stark.nativeads.k;
import org.galvalor.stark.nativeads.p;

public final class NotifyCleanAdLoadCallback implements org.galvalor.stark.nativeads.a.a_2 {

    final NotifyCleanAdLoader owner;

    final AdLoadListener listener;

    public NotifyCleanAdLoadCallback(NotifyCleanAdLoader owner, AdLoadListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void a(k ad)
    {
        if (NotifyCleanAdLoader.debug)
        {
            Log.d(NotifyCleanAdLoader.tag, (new StringBuilder("onNativeLoad = ")).append(ad).toString());
        }

        // The flag is cleared before anything else, so the owner can start another load even if
        // the listener throws.
        owner.loading = false;

        if (ad != null)
        {
            // The listener gets the ad stored on the owner, which is the same object that was just
            // received.
            owner.ad = ad;
            if (listener != null)
            {
                listener.onAdLoaded(owner.ad);
            }
        } else
        {
            // A null ad goes through the failure path. That path clears loading again, which has
            // no further effect.
            a(p.NETWORK_NO_FILL);
        }
    }

    @Override
    public final void a(p errorCode)
    {
        if (NotifyCleanAdLoader.debug)
        {
            Log.d(NotifyCleanAdLoader.tag, (new StringBuilder("onNativeFail = ")).append(errorCode).toString());
        }
        owner.loading = false;
    }
}
