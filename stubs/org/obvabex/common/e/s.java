package org.obvabex.common.e;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the library's web-page opener: shows the url in whatever app views it.
 */
public final class s {

    private s() {
    }

    public static void b(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
            // no app here views web pages
        }
    }
}
