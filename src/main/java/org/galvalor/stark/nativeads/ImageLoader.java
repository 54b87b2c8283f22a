package org.galvalor.stark.nativeads;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows an ad's image in an image view: at once when it is loaded, else once it has loaded.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(final ImageAsset asset, final ImageView view) {
        if (asset == null || view == null) {
            return;
        }
        if (asset.getDrawable() != null) {
            view.setImageDrawable(asset.getDrawable());
            return;
        }
        org.galvalor.stark.openapi.ImageLoader.loadImage(view, asset.url, new org.galvalor.stark.openapi.ImageLoader.Callback() {
            @Override
            public void onLoaded(android.graphics.Bitmap bitmap) {
                asset.setDrawable(new BitmapDrawable(view.getResources(), bitmap));
            }
        });
    }
}
