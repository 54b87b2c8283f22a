/*
 * Turns an item into a notification or a full-screen activity. handle drops invalid items and runs
 * the prompt task at once in modes 1 and 2. It shows the item right away when the app is in the
 * foreground or the item has a link; otherwise it waits for the next activity start plus two
 * seconds. showNotification picks the pending intent and the click callback from the gate checks
 * and the admin/user variant. buildAndShow may load the icon and banner in parallel, joining them
 * through the shared ready flags before posting message 1 to the handler. It then decides whether
 * to open the full-screen wrapper.
 */
package app.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.azck.AzckActivityWrapper;
import com.azck.UniversalReceiver;
import com.nox.Action;
import com.nox.ImageLoader;
import com.nox.NoxConfig;
import com.nox.NoxHandler;
import com.nox.data.NoxInfo;

import java.util.concurrent.TimeUnit;

/**
 * 通知处理Handler
 */
@SuppressLint("LongLogTag")
public final class NotificationHandler extends NoxHandler {
    public NotificationHandler(Context context, String method) {
        super(context, method);
    }

    /**
     * Click callback for the admin variant: it passes the item to NoxManager.launch and returns
     * true.
     */
    private static Action<Context> createShowCallback(final NoxInfo info) {
        return new Action<Context>() {
            @Override
            public final boolean perform(Context context) {
                NoxManager.getInstance();
                NoxManager.launch(context, info);
                return true;
            }
        };
    }

    /**
     * The admin value is chosen only when the item is admin and not for the user; for example,
     * isAdmin true with isForUser true still returns the user value.
     */
    private static <T> T chooseVariant(T admin, T user, NoxInfo info) {
        boolean adminVariant = info.isAdmin() && !info.isForUser();
        return adminVariant ? admin : user;
    }

    @Override
    public final void handle(final NoxInfo info)
    {
        // Invalid items are dropped silently; because info is dereferenced at once, a null item
        // would throw here.
        if (!info.isValid()) return;
        int mode = NoxInfo.getMode(context);
        // Modes 1 and 2 skip the notification path: the click is tracked and the prompt runs
        // immediately.
        boolean debugApp = mode == 2 || mode == 1;
        if (debugApp) {
            app.tracking.ClickTracker.track(context, info);
            app.prompt.PromptTask promptTask = new app.prompt.PromptTask(info, false, source);
            promptTask.perform(context);
        } else {
            final boolean foreground = ActivityTracker.isForeground();
            final boolean hasLaunch = info.hasLink();
            // When the app is in the background and the item has no link, showing is postponed
            // rather than dropped.
            if (foreground || hasLaunch) {
                showNotification(context, info);
            } else {
                ActivityTracker.addStartListener(new ActivityTracker.StartListener() {
                    @Override
                    public void onStarted() {
                        // Removed on the first start, so the deferred item is shown only once.
                        ActivityTracker.removeStartListener(this);
                        // Shows the item two seconds after the start, with the continuation on the
                        // UI thread.
                        Task.delay(2000L).continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                showNotification(context, info);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                });
            }
        }
    }

    final void showNotification(Context context, NoxInfo info)
    {
        // When the gate refuses, the item still reaches buildAndShow, but with the default intent
        // and a prompt task in place of the notify intent and NotificationCallback.
        boolean canShow = app.gate.NotificationGate.canShow(context, info);
        boolean useRichPush = app.gate.NotificationGate.isRichEnabled(context);
        if (canShow)
        {
            NoxConfig config = NoxManager.getInstance().config;
            // The rich path needs a banner URL and rich push enabled, and it has no admin variant.
            if (!TextUtils.isEmpty(info.bannerUrl) && useRichPush)
            {
                PendingIntent intent = UniversalReceiver.getRichIntent(context, info, notificationId, source);
                config = NoxManager.getInstance().config;
                buildAndShow(context, info, intent, new app.extras.NotificationExtras(info, source));
            } else
            {
                buildAndShow(
                        context,
                        info,
                        chooseVariant(UniversalReceiver.getAdminIntent(context, info, notificationId, source), UniversalReceiver.getNotifyIntent(context, info, notificationId, source), info),
                        chooseVariant(createShowCallback(info), new app.gate.NotificationCallback(info, source), info)
                );
            }
        }
        else
        {
            buildAndShow(
                    context,
                    info,
                    chooseVariant(UniversalReceiver.getAdminIntent(context, info, notificationId, source), UniversalReceiver.getDefaultIntent(context, info, notificationId, source), info),
                    chooseVariant(createShowCallback(info), new app.prompt.PromptTask(info, false, source), info)
            );
        }
    }

    private void buildAndShow(final Context context, final NoxInfo info, final PendingIntent builtinActionIntent, final Action<Context> clickedCallback)
    {
        // Images are preloaded only when flag 32 is set and at least 48 hours have passed since
        // this item's stored send time. A missing entry reads as -1, so the elapsed time is
        // roughly the current epoch time and the check passes.
        boolean richPushIconSet = NoxInfo.hasFlag(info.flags, 32);
        long lastSendTimeInMillis = org.bridevo.prefs.PrefStore.getLong(context, app.stats.NotificationStats.Keys.NAME, app.stats.NotificationStats.Keys.keyOf(info), -1L);
        boolean enoughTime = System.currentTimeMillis() - lastSendTimeInMillis >= TimeUnit.HOURS.toMillis(48L);
        NoxConfig config = NoxManager.getInstance().config;
        richPushIconSet = richPushIconSet && enoughTime;
        if (richPushIconSet)
        {
            String banner = info.bannerUrl;
            boolean hasSmallIcon = !TextUtils.isEmpty(info.iconUrl);
            boolean hasBanner = !TextUtils.isEmpty(banner);
            // An image that is absent counts as ready already, so the other load alone completes
            // the pair.
            iconReady = !hasSmallIcon;
            bannerReady = !hasBanner;
            ImageLoader imageLoader = NoxManager.getInstance().config.getImageLoader();
            final PendingIntent deleteIntent = UniversalReceiver.getDeleteIntent(context, info, this.notificationId, this.source);
            final PendingIntent contentIntent = builtinActionIntent;
            // Built from the bitmaps currently held in the fields; the load callbacks overwrite
            // icon and banner on this object before it is posted.
            final NotificationData data = new NotificationData(info, contentIntent, deleteIntent, iconBitmap, bannerBitmap, this.notificationId, this.source);
            if (hasSmallIcon && imageLoader != null)
            {
                imageLoader.load(context, info.iconUrl, new ImageLoader.Callback()
                {
                    @Override
                    public void onLoaded(Bitmap bitmap)
                    {
                        org.neptune.stats.StatsLogger.log(67305333, "neptune", app.tracking.EventFormatter.build(data.notificationId, info.iconUrl, 1));
                        data.icon = bitmap;
                        // Each callback sets its own flag under this instance's lock and posts
                        // only if the other flag is already set. When both images load, the later
                        // callback sends the render message and resets its own flag.
                        synchronized(NotificationHandler.this)
                        {
                            iconReady = true;
                            iconBitmap = bitmap;
                            if (bannerReady)
                            {
                                handler.sendMessage(handler.obtainMessage(1, data));
                                iconReady = false;
                            }

                        }
                    }

                    @Override
                    public void onFailed(String error)
                    {
                        // If the icon fails to load, the application's icon resource is decoded
                        // instead, so the pair still completes with an icon.
                        iconBitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
                        data.icon = iconBitmap;
                        synchronized(NotificationHandler.this)
                        {
                            iconReady = true;
                            if (bannerReady)
                            {
                                handler.sendMessage(handler.obtainMessage(1, data));
                                iconReady = false;
                            }
                        }

                        org.neptune.stats.StatsLogger.log(67305333, "neptune", app.tracking.EventFormatter.build(data.notificationId, info.iconUrl, 0));
                    }

                }
                        );
            }
            if (hasBanner && imageLoader != null)
            {
                imageLoader.load(context, banner, new ImageLoader.Callback()
                {
                    @Override
                    public void onLoaded(Bitmap bitmap)
                    {
                        org.neptune.stats.StatsLogger.log(67305333, "neptune", app.tracking.EventFormatter.build(data.notificationId, info.bannerUrl, 1));
                        data.banner = bitmap;
                        bannerBitmap = bitmap;
                        synchronized(NotificationHandler.this)
                        {
                            bannerReady = true;
                            if (iconReady)
                            {
                                handler.sendMessage(handler.obtainMessage(1, data));
                                bannerReady = false;
                            }

                        }
                    }

                    @Override
                    public void onFailed(String error)
                    {
                        // A failed banner leaves data.banner unchanged but still completes the
                        // pair, so rendering goes ahead anyway.
                        synchronized(NotificationHandler.this)
                        {
                            bannerReady = true;
                            if (iconReady)
                            {
                                handler.sendMessage(handler.obtainMessage(1, data));
                                bannerReady = false;
                            }

                        }
                        org.neptune.stats.StatsLogger.log(67305333, "neptune", app.tracking.EventFormatter.build(data.notificationId, info.bannerUrl, 0));
                    }

                });
            }
        }

        // The full-screen decision below runs whether or not images were preloaded above.
        Activity currentActivity = ActivityTracker.getCurrentActivity();
        boolean fullscreen = NoxInfo.hasFlag(info.flags, 16);
        boolean screenOff = info.isScreenOff();
        boolean hasActivity = currentActivity != null;
        // whether enough time has passed since the last show
        boolean intervalPassed;
        // Screen-off items need four hours since their last show. For example, a show one hour ago
        // gives 3,600,000 < 14,400,000 ms, so the check fails. No recorded show (a value of 0 or
        // less) passes, and so does a negative elapsed time.
        if (info.isScreenOff())
        {
            if (info.isScreenOff())
            {
                long lastShowTime = app.stats.NotificationStats.getLastShowTime(context, info);
                if (lastShowTime <= 0L)
                {
                    intervalPassed = true;
                } else
                {
                    long now = System.currentTimeMillis();
                    NoxConfig intervalConfig = NoxManager.getInstance().config;
                    long minInterval = TimeUnit.HOURS.toMillis(4L);
                    long elapsed = now - lastShowTime;
                    intervalPassed = !(elapsed >= 0L && elapsed < minInterval);
                }
            } else
            {
                intervalPassed = false;
            }
        } else if (!info.isScreenOff())
        {
            // Other items need fewer than 4 recorded shows and must also exceed the configured
            // show interval; at 4 or more shows they are blocked whatever the time.
            int showCount = app.stats.NotificationStats.getShowCount(context, info);
            NoxConfig intervalConfig = NoxManager.getInstance().config;
            if (showCount < 4)
            {
                long lastShowTime = app.stats.NotificationStats.getLastShowTime(context, info);
                if (lastShowTime <= 0L)
                {
                    intervalPassed = true;
                } else
                {
                    long now = System.currentTimeMillis();
                    long minInterval = NoxManager.getInstance().config.getShowInterval();
                    long elapsed = now - lastShowTime;
                    intervalPassed = elapsed < 0L || elapsed >= minInterval;
                }
            } else
            {
                intervalPassed = false;
            }
        } else
        {
            intervalPassed = false;
        }
        boolean hasLink = info.hasLink();
        // Needs flag 16 or screen-off, plus a current activity or a link, plus a passed interval.
        // For example, a screen-off item with a link that was last shown 5 hours ago qualifies.
        boolean shouldShowAzck = (fullscreen || screenOff) && (hasActivity || hasLink) && intervalPassed;
        if (shouldShowAzck)
        {
            String via = this.source;
            // Records the show when the wrapper reports it is done, which feeds the interval and
            // count checks next time.
            Action<Context> doneCallback = new Action<Context>()
            {
                @Override
                public final boolean perform(Context target)
                {
                    app.stats.NotificationStats.recordShow(target, info);
                    return true;
                }

            };
            // Items with a link open unconditionally; items without one also need the config's
            // isShowAllowed for this context.
            if (hasLink)
            {
                AzckActivityWrapper.show(context, info, via, clickedCallback, doneCallback);
            } else
            if (NoxManager.getInstance().config.isShowAllowed(context))
            {
                AzckActivityWrapper.show(context, info, via, clickedCallback, doneCallback);
            }
        }
    }

    /**
     * Holds what the renderer needs; icon and banner stay mutable so the image callbacks can fill
     * them in after construction.
     */
    public static final class NotificationData
    {
        public final NoxInfo info;
        public final PendingIntent contentIntent;
        public final PendingIntent actionIntent;
        public Bitmap icon;
        public Bitmap banner;
        public final long notificationId;
        public final String tag;

        public NotificationData(NoxInfo info, PendingIntent contentIntent, PendingIntent actionIntent, Bitmap largeIcon, Bitmap banner, long notificationId, String tag)
        {
            this.icon = largeIcon;
            this.banner = banner;
            this.info = info;
            this.contentIntent = contentIntent;
            this.actionIntent = actionIntent;
            this.notificationId = notificationId;
            this.tag = tag;
        }
    }

    /**
     * Created by the no-argument Handler constructor in the instance initializer, so it is bound
     * to the looper of the thread that builds this object.
     */
    Handler handler;
    /**
     * Join flags for the two image loads, set by the callbacks under this instance's lock.
     */
    boolean iconReady;
    boolean bannerReady;
    Bitmap iconBitmap;
    Bitmap bannerBitmap;

    {
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    default:
                        break;
                    case 1:
                        NotificationData data = (NotificationData)msg.obj;
                        Context handlerContext = NotificationHandler.this.context;
                        app.render.NotificationRenderer.show(handlerContext, data);
                        NoxInfo info = data.info;
                        // Saves the send time after rendering, under the same key that
                        // buildAndShow reads for its 48-hour check.
                        org.bridevo.prefs.PrefStore.setLong(handlerContext, app.stats.NotificationStats.Keys.NAME, app.stats.NotificationStats.Keys.keyOf(info), System.currentTimeMillis());
                        break;
                }
            }
        };
    }


}
