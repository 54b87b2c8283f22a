/*
 * Singleton that only holds state for NotifyCleanAdLoadCallback, which sets its loading flag and
 * stored ad. It has no load method of its own.
 */
package org.lormetor.notify.clean.ads;

import android.content.Context;

import org.galvalor.stark.nativeads.k;
import org.galvalor.stark.nativeads.l;

public class NotifyCleanAdLoader {
    public l loader;
    public k ad;
    public Context context;

    private static NotifyCleanAdLoader instance;
    /**
     * NotifyCleanAdLoadCallback sets this to false on both success and failure.
     */
    public boolean loading;


    public static NotifyCleanAdLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (NotifyCleanAdLoader.class) {
                if (instance == null) {
                    instance = new NotifyCleanAdLoader(context);
                }
            }
        }
        return instance;
    }

    private NotifyCleanAdLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Public so the callback class can check the same debug switch and use the same log tag.
     */
    public static boolean debug = false;
    public static String tag = "NotifyCleanAdLoader";

}
