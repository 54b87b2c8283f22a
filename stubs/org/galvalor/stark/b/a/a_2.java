package org.galvalor.stark.b.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the ad service's network check: a() tells whether loads need a connection (they
 * do), a(context) whether there is one.
 */
public final class a_2 {

    private a_2() {
    }

    public static boolean a() {
        return true;
    }

    public static boolean a(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
