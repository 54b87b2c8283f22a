package org.galvalor.stark.openapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an ad image from its URL in the background and shows it in the image view; an image that
 * can't be loaded leaves the view as it was.
 */
public final class ImageLoader {

    /**
     * Told of the loaded image, on the main thread, after the view shows it.
     */
    public interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    private ImageLoader() {
    }

    public static void loadImage(ImageView view, String url) {
        loadImage(view, url, null);
    }

    public static void loadImage(final ImageView view, final String url, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                                if (callback != null) {
                                    callback.onLoaded(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {
                    // the view keeps what it shows
                }
            }
        }, "ad-image").start();
    }
}
