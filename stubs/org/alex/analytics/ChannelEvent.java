package org.alex.analytics;

import android.os.Bundle;

/**
 * Stand-in for the analytics back end's event for a separate channel: an event id with its extras.
 */
public class ChannelEvent {
    public int id;
    public Bundle extra;
}
