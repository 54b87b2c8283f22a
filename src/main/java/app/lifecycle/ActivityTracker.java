/*
 * Tracks the app's activities once register has been called. It keeps a weak reference to the
 * activity resumed last and a resumed-minus-paused counter that defines foreground. It also calls
 * every registered start listener on each activity start. The other methods return useful results
 * only after register has run.
 */
package app.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 跟踪当前Activity及前台状态
 */
@SuppressLint("LongLogTag")
public final class ActivityTracker {

    private static boolean registered;
    private static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    /**
     * Goes up by one on each resume and down by one on each pause, so isForeground is true while
     * the count is above zero.
     */
    private static AtomicInteger resumedCount = new AtomicInteger(0);
    private static List<StartListener> startListeners = new ArrayList<StartListener>();
    interface StartListener {
        void onStarted();
    }
    public static synchronized void register(final Application app) {
        // The static flag is checked under the class lock, so repeated calls register the
        // callbacks only once.
        if (!registered) {
            registered = true;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }
                @Override
                public void onActivityStarted(Activity activity) {
                    // Iterates over a copy, so a listener can remove itself from inside onStarted
                    // without a ConcurrentModificationException.
                    List<StartListener> listeners = new ArrayList<StartListener>(startListeners);
                    for (StartListener listener : listeners) {
                        listener.onStarted();
                    }
                }
                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = new WeakReference<Activity>(activity);
                    resumedCount.incrementAndGet();
                }
                @Override
                public void onActivityPaused(Activity activity) {
                    resumedCount.decrementAndGet();
                }
                @Override
                public void onActivityStopped(Activity activity) {
                    List<StartListener> listeners = new ArrayList<StartListener>(startListeners);
                    for (StartListener listener : listeners) {
                    }
                }
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }
                @Override
                public void onActivityDestroyed(Activity activity) {
                    Activity holder = currentActivity.get();
                    // Clears the reference only when the destroyed activity is the one resumed
                    // last; destroying any other activity leaves it in place.
                    if (holder != null && holder == activity) {
                        currentActivity.clear();
                    }
                }
            });
        }
    }
    public static boolean isForeground() {
        return resumedCount.get() > 0;
    }
    static Activity getCurrentActivity() {
        return currentActivity.get();
    }
    public static void addStartListener(StartListener listener) {
        startListeners.add(listener);
    }
    public static void removeStartListener(StartListener listener) {
        if (listener != null) {
            startListeners.remove(listener);
        }
    }
}
