package org.alex.analytics.biz.logging.core;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics back end's event logger (the back end is not rebuilt): each event is
 * kept in {@link #EVENTS}, where a caller can read it back, and written to the log under the
 * logger's name.
 */
public final class EventLogger {

    /**
     * One logged event: the logger's name, the event id and its extras.
     */
    public static final class Event {
        public final String logger;
        public final int id;
        public final Bundle extra;

        Event(String logger, int id, Bundle extra) {
            this.logger = logger;
            this.id = id;
            this.extra = extra;
        }
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private final String name;

    private EventLogger(String name) {
        this.name = name;
    }

    public static EventLogger create(String name) {
        return new EventLogger(name);
    }

    public void log(int id, Bundle extra) {
        EVENTS.add(new Event(name, id, extra));
        Log.i(name, id + " " + extra);
    }
}
