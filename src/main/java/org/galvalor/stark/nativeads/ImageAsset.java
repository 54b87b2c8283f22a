package org.galvalor.stark.nativeads;

import android.graphics.drawable.Drawable;

/**
 * An ad's image: its URL, and the drawable once it is loaded.
 */
public class ImageAsset {

    public final String url;
    private Drawable drawable;

    public ImageAsset(String url, Drawable drawable) {
        this.url = url;
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
