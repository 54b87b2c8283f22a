/*
 * A static facade for analytics. A host registers one IEventsReporter through init, and the static
 * log methods forward events to it. Until init runs, or after init is passed null, every log call
 * is silently dropped. Each forwarding method copies the field into a local first, so the reporter
 * cannot turn null between the check and the call.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import org.alex.analytics.ChannelEvent;

/**
 * StarkSDK中的用户行为统计类
 */
@Keep
public class StarkEventsReporter {

    @Keep
    public interface IEventsReporter {
        @Keep
        void logEvent(Context context, int eventId, Bundle bundle);
        @Keep
        void logEventThenFlush(Context context, int eventId, Bundle bundle);
        @Keep
        void LogEventSimplifyLogger(ChannelEvent event, String name);
    }

    public static final boolean UP_LOAD = true;
    
    public static final boolean DEBUG = false;
    
    public static String TAG = StringDecoder.decode("");
    
    private static IEventsReporter mEventsReporter;

    /**
     * Replaces any earlier reporter, and passing null switches forwarding off again.
     */
    public static synchronized void init(IEventsReporter eventsReporter) {
        mEventsReporter = eventsReporter;
    }

    public static IEventsReporter getReporter() {
        return mEventsReporter;
    }

    public static boolean hasInitReporter() {
        return mEventsReporter != null;
    }

    public static void logEvent(Context context, int eventId, Bundle data) {
        IEventsReporter reporter = mEventsReporter;
        if (reporter != null) {
            reporter.logEvent(context, eventId, data);
        }
    }

    public static void logEventThenFlush(Context context, int eventId, Bundle data) {
        IEventsReporter reporter = mEventsReporter;
        if (reporter != null) {
            reporter.logEventThenFlush(context, eventId, data);
        }
    }

    /**
     * Besides the missing-reporter check, a null or empty channel name also drops the event.
     */
    public static void logAloneChannelEvent(ChannelEvent channelEvent, String channelName) {
        IEventsReporter reporter = mEventsReporter;
        if (reporter != null) {
            if (!TextUtils.isEmpty(channelName))
                reporter.LogEventSimplifyLogger(channelEvent, channelName);
        }
    }

    /**
     * Maps an event type to a name. A type that matches no case returns the value set before the
     * switch.
     */
    private static String whenLogEvent (int type) {
        String eventName = StringDecoder.decode("");
        switch (type) {


            case 84042869 :
                eventName = StringDecoder.decode("");
                break;

            case 84031861 :
                eventName = StringDecoder.decode("");
                break;

            case 67245685 :
                eventName = StringDecoder.decode("");
                break;

            case 50476405 :
                eventName = "";
                break;

            case 50475125 :
                eventName = " ";
                break;

            case 67246197 :
                eventName = StringDecoder.decode("");
                break;

            case 67246453 :
                eventName = StringDecoder.decode("");
                break;

            case 67246709 :
                eventName = StringDecoder.decode("");
                break;

            case 67246965 :
                eventName = StringDecoder.decode("");
        }
        return eventName;
    }

}
