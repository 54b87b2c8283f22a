/*
 * Implements both library reporter interfaces on one object. Integer-id events from the proxy go
 * to the ProxyAlex logger, those from the ad library to the Stark logger, and named events to a
 * logger created for that name. State and floating-view callbacks become bundles whose key
 * suffixes give the value type, logged under the two fixed event ids.
 */
package com.ixlefen.flashlight.analytics;

import android.content.Context;
import android.os.Bundle;

import org.alex.analytics.ChannelEvent;
import org.alex.analytics.biz.logging.core.EventLogger;
import org.galvalor.stark.openapi.StarkEventsReporter;
import org.zenbeno.alexcommonproxy.ProxyAlexLogger;

/**
 * Hands the libraries' events (the common proxy's and the ad library's) to the analytics back end.
 */
public final class AlexReporter implements ProxyAlexLogger.ProxyAlexReporter, StarkEventsReporter.IEventsReporter {

    /**
     * The back end's ids of a state event and of a floating view's visibility event.
     */
    static final int EVENT_STATE = 67248245;
    static final int EVENT_FLOATING_VIEW = 67247733;

    /**
     * One logger per source, created with the reporter and reused for every event.
     */
    private final EventLogger proxyLogger = EventLogger.create("ProxyAlex");
    private final EventLogger starkLogger = EventLogger.create("Stark");

    @Override
    public void logEvent(int id, Bundle bundle) {
        proxyLogger.log(id, bundle);
    }

    @Override
    public void logEvent(String name, int id, Bundle bundle) {
        // A logger is created per call from the name, so each name's events land under that name.
        EventLogger.create(name).log(id, bundle);
    }

    @Override
    public void logEventStateBoolean(String module, boolean event, boolean param) {
        Bundle bundle = new Bundle();
        bundle.putString("module_s", module);
        bundle.putBoolean("event_b", event);
        bundle.putBoolean("param_b", param);
        // The boolean and string forms share EVENT_STATE and differ only in their keys, such as
        // event_b against event_s.
        proxyLogger.log(EVENT_STATE, bundle);
    }

    @Override
    public void logEventStateString(String module, String event, String param) {
        Bundle bundle = new Bundle();
        bundle.putString("module_s", module);
        bundle.putString("event_s", event);
        bundle.putString("param_s", param);
        proxyLogger.log(EVENT_STATE, bundle);
    }

    @Override
    public void logEventThenFlush(int id, Bundle bundle) {
        proxyLogger.log(id, bundle);
    }

    @Override
    public void onFloatingViewGone(String component) {
        // Gone and visible carry duration 0; only shown passes a real duration.
        floatingView(component, "gone", 0L);
    }

    @Override
    public void onFloatingViewShownAtDuration(String component, long duration) {
        floatingView(component, "shown", duration);
    }

    @Override
    public void onFloatingViewVisible(String component) {
        floatingView(component, "visible", 0L);
    }

    private void floatingView(String component, String state, long duration) {
        Bundle bundle = new Bundle();
        bundle.putString("component_s", component);
        bundle.putString("state_s", state);
        bundle.putLong("duration_l", duration);
        proxyLogger.log(EVENT_FLOATING_VIEW, bundle);
    }

    @Override
    public void logEvent(Context context, int eventId, Bundle bundle) {
        // The context is not used; only the id and bundle reach the Stark logger.
        starkLogger.log(eventId, bundle);
    }

    @Override
    public void logEventThenFlush(Context context, int eventId, Bundle bundle) {
        starkLogger.log(eventId, bundle);
    }

    @Override
    public void LogEventSimplifyLogger(ChannelEvent event, String name) {
        EventLogger.create(name).log(event.id, event.extra);
    }
}
