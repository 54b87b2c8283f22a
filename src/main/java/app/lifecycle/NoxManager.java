/*
 * Sets up the nox update library through init, which installs the config and then creates the
 * manual-check trigger and the notification handler. The config takes its check URL from GuruSdk's
 * operator and spaces shows 24 hours apart. It allows a show only while the screen is interactive,
 * and its image loader fetches on a worker thread and answers on the main thread. launch opens an
 * update's link from any context.
 */
package app.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.nox.ImageLoader;
import com.nox.NoxConfig;
import com.nox.data.NoxInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.guru.GuruSdk;

/**
 * Sets up the nox update library: its config (checks go to the update library's upgrade URL) and
 * the handlers for checks that the user asks for and for update notifications.
 */
public final class NoxManager {

    private static final NoxManager INSTANCE = new NoxManager();

    public final NoxConfig config = new NoxConfig() {
        @Override
        public String getCheckUrl() {
            // Read on each call, so GuruSdk must be initialised before the first check.
            return GuruSdk.getInstance().operator.getUpgradeUrl();
        }

        @Override
        public ImageLoader getImageLoader() {
            // The field is read when this is called, not when config is built, so the loader
            // declared below is set by then.
            return imageLoader;
        }

        @Override
        public long getShowInterval() {
            // 24 hours is 86,400,000 ms.
            return TimeUnit.HOURS.toMillis(24);
        }

        @Override
        public boolean isShowAllowed(Context context) {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Without a power service, showing is not allowed.
            return power != null && power.isInteractive();
        }
    };

    /**
     * Loads each image in the background and answers on the main thread.
     */
    private final ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void load(Context context, final String url, final Callback callback) {
            // Bound to the main looper, so the callback runs on the main thread whichever thread
            // calls load.
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    String error = null;
                    try {
                        InputStream in = new URL(url).openStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (Exception e) {
                        error = e.toString();
                    }
                    final Bitmap result = bitmap;
                    // decodeStream returns null without throwing for data it can't decode, so that
                    // case gets its own message; a thrown error keeps its text.
                    final String failure = bitmap == null && error == null ? "not an image" : error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                callback.onLoaded(result);
                            } else {
                                callback.onFailed(failure);
                            }
                        }
                    });
                }
            }, "nox-image").start();
        }
    };

    private NoxManager() {
    }

    public static NoxManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        NoxConfig.install(INSTANCE.config);
        new ManualTrigger(context);
        // The name matches the one NotificationRouter passes to NoxHandler.get.
        new NotificationHandler(context, "notification");
    }

    /**
     * Opens the update's download link.
     */
    public static void launch(Context context, NoxInfo info) {
        if (info.hasLink()) {
            // NEW_TASK lets this start from a context that is not an activity, such as the
            // application.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
