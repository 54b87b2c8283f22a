package org.zenbeno.alexcommonproxy;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public class ProxyAlexLogger {
    private static ProxyAlexReporter proxyReporter;
    private static HashMap<String, ProxyAlexStateReporter> stateReporters = new HashMap<>();

    public interface ProxyAlexStateReporter {
        void logEventState(Bundle bundle);
    }

    public interface ProxyAlexReporter {
        void logEvent(int id, Bundle bundle);

        void logEvent(String name, int id, Bundle bundle);

        void logEventStateBoolean(String module, boolean event, boolean param);

        void logEventStateString(String module, String event, String param);

        void logEventThenFlush(int id, Bundle bundle);

        void onFloatingViewGone(String component);

        void onFloatingViewShownAtDuration(String component, long duration);

        void onFloatingViewVisible(String component);
    }

    public static void init(ProxyAlexReporter reporter) {
        if (reporter == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        proxyReporter = reporter;
    }

    public static void registerModule(String appName, ProxyAlexStateReporter reporter) {
        if (reporter != null && !TextUtils.isEmpty(appName)) {
            stateReporters.put(appName + StringDecoder.decode(""), reporter);
        }
    }

    public static void registerCallBack(Bundle bundle) {
        try {
            if (!stateReporters.isEmpty()) {
                for (Map.Entry<String, ProxyAlexStateReporter> entry : stateReporters.entrySet()) {
                    ProxyAlexStateReporter reporter = entry.getValue();
                    if (reporter != null) {
                        reporter.logEventState(bundle);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static ProxyAlexReporter getIProxyAlexReporter() {
        return proxyReporter;
    }

    public static void logSimpleXALShow(String eventID, String pageID) {
        logSimpleXALShow(eventID, pageID, null);
    }

    public static void logSimpleXALShow(String eventID, String eventKey, String eventValue) {
        logSimpleXALShow(eventID, eventKey, eventValue, null);
    }

    public static void logSimpleXALShow(String eventID, String type, String pos, String extra) {
        if (!TextUtils.isEmpty(type)) {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(""), type);
            if (!TextUtils.isEmpty(pos)) {
                bundle.putString(StringDecoder.decode(""), pos);
            }
            if (!TextUtils.isEmpty(extra)) {
                bundle.putString(StringDecoder.decode(""), extra);
            }
            if (TextUtils.isEmpty(eventID)) {
                logXALShow(bundle);
            } else {
                logXALShow(eventID, bundle);
            }
        }
    }

    public static void logSimpleXALClick(String eventID, String eventKey) {
        logSimpleXALClick(eventID, eventKey, null);
    }

    public static void logSimpleXALClick(String eventID, String type, String pos) {
        if (!TextUtils.isEmpty(type)) {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(""), type);
            if (!TextUtils.isEmpty(pos)) {
                bundle.putString(StringDecoder.decode(""), pos);
            }
            if (TextUtils.isEmpty(eventID)) {
                logXALClick(bundle);
            } else {
                logXALClick(eventID, bundle);
            }
        }
    }

    public static void logSimpleXALOperAtion(String keyName, String action, String desc) {
        logSimpleXALOperAtion(null, keyName, action, desc);
    }

    public static void logSimpleXALOperAtion(String eventID, String action, String type, String extra) {
        if (!TextUtils.isEmpty(action)) {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(""), action);
            if (!TextUtils.isEmpty(type)) {
                bundle.putString(StringDecoder.decode(""), type);
            }
            if (!TextUtils.isEmpty(extra)) {
                bundle.putString(StringDecoder.decode(""), extra);
            }
            if (TextUtils.isEmpty(eventID)) {
                logXALOperAtion(bundle);
            } else {
                logXALOperAtion(eventID, bundle);
            }
        }
    }

    public static void logSimpleXALListEdit(String keyPosition, String keyName, String changeType, String category, String change) {
        logSimpleXALListEdit(null, keyPosition, keyName, changeType, category, change);
    }

    public static void logSimpleXALListEdit(String eventID, String position, String keyName, String changeType, String category, String change) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(position)) {
            bundle.putString(StringDecoder.decode(""), position);
        }
        if (!TextUtils.isEmpty(keyName)) {
            bundle.putString(StringDecoder.decode(""), keyName);
        }
        if (!TextUtils.isEmpty(changeType)) {
            bundle.putString(StringDecoder.decode(""), changeType);
        }
        if (!TextUtils.isEmpty(category)) {
            bundle.putString(StringDecoder.decode(""), category);
        }
        if (!TextUtils.isEmpty(change)) {
            bundle.putString(StringDecoder.decode(""), change);
        }
        if (TextUtils.isEmpty(eventID)) {
            logXALListEdit(bundle);
        } else {
            logXALListEdit(eventID, bundle);
        }
    }

    public static void logXALOperAtion(Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(67244405, bundle);
        }
    }

    public static void logXALOperAtion(String eventID, Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(eventID, 67244405, bundle);
        }
    }

    public static void logXALListEdit(Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(67243381, bundle);
        }
    }

    public static void logXALListEdit(String eventID, Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(eventID, 67243381, bundle);
        }
    }

    public static void logXALShow(Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(67240565, bundle);
        }
    }

    public static void logXALShow(String eventID, Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(eventID, 67240565, bundle);
        }
    }

    public static void logXALClick(Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(67262581, bundle);
        }
    }

    public static void logXALClick(String eventID, Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(eventID, 67262581, bundle);
        }
    }

    public static void logXALDebug(Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(67247477, bundle);
        }
    }

    public static void logXALDebug(String eventID, Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(eventID, 67247477, bundle);
        }
    }

    public static void logXALHide(Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(67247733, bundle);
        }
    }

    public static void logXALHide(String eventID, Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(eventID, 67247733, bundle);
        }
    }

    public static void logXALUrlRequest(Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(67244149, bundle);
        }
    }

    public static void logXALUrlRequest(String eventID, Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(eventID, 67244149, bundle);
        }
    }

    public static void logXALSelect(Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(67300725, bundle);
        }
    }

    public static void logXALSelect(String eventID, Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(eventID, 67300725, bundle);
        }
    }

    public static void logXALState(Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(67248245, bundle);
        }
    }

    public static void logXALState(String eventID, Bundle bundle) {
        if (proxyReporter != null) {
            proxyReporter.logEvent(eventID, 67248245, bundle);
        }
    }

    public static void logEventStateBoolean(String moduleName, boolean eventName, boolean param) {
        if (proxyReporter != null) {
            proxyReporter.logEventStateBoolean(moduleName, eventName, param);
        }
    }

    public static void logEventStateString(String moduleName, String eventName, String param) {
        if (proxyReporter != null) {
            proxyReporter.logEventStateString(moduleName, eventName, param);
        }
    }

    public static void onFloatingViewVisible(String componentName) {
        if (proxyReporter != null) {
            proxyReporter.onFloatingViewVisible(componentName);
        }
    }

    public static void onFloatingViewGone(String componentName) {
        if (proxyReporter != null) {
            proxyReporter.onFloatingViewGone(componentName);
        }
    }

    public static void onFloatingViewShownAtDuration(String componentName, long duration) {
        if (proxyReporter != null) {
            proxyReporter.onFloatingViewShownAtDuration(componentName, duration);
        }
    }
}
