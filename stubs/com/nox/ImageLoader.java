package com.nox;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Replacement for the nox update library's image loader, which the app gives in its config.
 */
public interface ImageLoader {

    interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed(String error);
    }

    void load(Context context, String url, Callback callback);
}
