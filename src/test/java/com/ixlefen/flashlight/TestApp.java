/*
 * Resets the static state that Robolectric keeps across tests, so each test starts as a new
 * process would. fresh() takes the test's current Application and writes it into a library context
 * field. It then nulls the named singleton instances and resets ActivityTracker's flag, counter
 * and listener list before registering the tracker again. Last, it restores
 * CameraController.sosInterval and empties the event log. Every field is reached by reflection
 * from class and field names given as strings, so renaming one of those classes or fields fails
 * only when a test runs.
 */
package com.ixlefen.flashlight;

import android.app.Application;

import app.lifecycle.ActivityTracker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.alex.analytics.biz.logging.core.EventLogger;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric makes a new Application for each test but keeps static fields: this points the
 * app's and libraries' singletons at the new Application, as a fresh process would have them.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Call it first in each test's setup, before any activity, service or singleton is built, so
     * nothing bound to the previous test's Application is reused.
     */
    public static Application fresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        set("org.obvabex.common.impl.BaseXalContext", "application", app);
        for (String singleton : new String[]{"com.ixlefen.flashlight.core.CameraController",
                "com.ixlefen.flashlight.stark.ads.cache.HighAdPool",
                "com.ixlefen.flashlight.stark.ads.cache.MiddleAdPool",
                "com.ixlefen.flashlight.stark.ads.cache.LowAdPool",
                "com.ixlefen.flashlight.stark.ads.config.RollerAdsLoader",
                "com.ixlefen.flashlight.config.FlashlightPrefs"}) {
            set(singleton, "instance", null);
        }
        set("app.lifecycle.ActivityTracker", "registered", false);
        ((AtomicInteger) get("app.lifecycle.ActivityTracker", "resumedCount")).set(0);
        ((List<?>) get("app.lifecycle.ActivityTracker", "startListeners")).clear();
        // The registered flag, resumed count and start listeners are cleared first, so this
        // registration binds the tracker to the new Application with a zero count.
        ActivityTracker.register(app);
        // Restored because MainActivityTest's SOS test leaves the interval at 270 ms.
        com.ixlefen.flashlight.core.CameraController.sosInterval = 300L;
        EventLogger.EVENTS.clear();
        return app;
    }

    /**
     * setAccessible lets private fields be read and written; get and set pass null as the target,
     * so they work only on static fields, and a missing class or field throws.
     */
    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }
}
