/*
 * Singleton that holds one native ad and one loader, both filled in through AdRequestFactory. load
 * hands a stored ad straight to the listener if it passes both checks. If the current loader's b()
 * is true, load does nothing. Otherwise it builds a new loader and starts it. The callback stores
 * any non-null ad and notifies whatever listener is set when the result arrives.
 */
package org.lormetor.notify.clean.ads;

import android.content.Context;
import android.util.Log;

import org.galvalor.stark.nativeads.k;
import org.galvalor.stark.nativeads.l;
import org.galvalor.stark.nativeads.p;

public class NativeAdLoader {
    private static NativeAdLoader instance;

    public Context context;

    /**
     * These fields are public and shared across callers, so any code can replace the loader, ad or
     * listener.
     */
    public l loader;
    public k ad;
    public AdLoadListener listener;

    private NativeAdLoader(Context context) {
        this.context = context;
    }

    public static NativeAdLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (NativeAdLoader.class) {
                if (instance == null) {
                    instance = new NativeAdLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier listener. A pending load will then report to this one instead.
     */
    public final void loadAd(String placementId, AdLoadListener listener) {
        this.listener = listener;
        load(placementId);
    }

    /**
     * While false, every Log call in this class is skipped.
     */
    private static boolean debug = false;
    private static String tag = "NotifyCleanAdLoader";

    /**
     * Returns the ad only while both e() and f() are false, and null otherwise.
     */
    public final k getAd() {
        k ad0 = this.ad;
        return ((ad0 != null) && !ad0.e() && !ad0.f()) ? ad0 : null;
    }

    public final void load(String placementId) {
        if (debug) {
            Log.i(tag, "startLoad");
        }
        k ad = this.ad;
        // Reuse path: an ad that passes both checks is delivered at once and no request is made.
        if (ad != null && !ad.f() && !ad.e()) {
            if (debug) {
                Log.i(tag, "AD available ");
            }
            if (this.listener != null) {
                this.listener.onAdLoaded(ad);
            }
        } else {
            l tmpLoader = this.loader;
            // Per its log message, b() being true means a load is running or its interval has not
            // passed, so nothing new starts.
            if (tmpLoader != null && tmpLoader.b()) {
                if (debug) {
                    Log.i(tag, "Is loading or is not over interval.");
                }
            } else {
                // This throws if the placement is not one AdRequestFactory matches, because null
                // comes back.
                this.loader = AdRequestFactory.buildRequest(this.context, placementId).a();
                this.loader.a(new org.galvalor.stark.nativeads.a.a_2(){

                    @Override
                    public final void a(k ad) {
                        if (debug) {
                            Log.d(tag, "onNativeLoad");
                        }
                        // A null ad is routed to the failure method, which only logs. The stored
                        // ad is left unchanged.
                        if (ad != null) {
                            NativeAdLoader.this.ad = ad;
                            if (NativeAdLoader.this.listener != null) {
                                NativeAdLoader.this.listener.onAdLoaded(ad);
                            }
                        } else {
                            this.a(p.NETWORK_NO_FILL);
                        }
                    }

                    @Override
                    public final void a(p errorCode) {
                        if (debug) {
                            Log.d(tag, "onNativeFail = " + errorCode);
                        }
                    }
                });
                this.loader.a();
            }
        }
    }

}
