/*
 * Holds one process-wide dispatcher. It turns a deep-link request into a view intent limited to
 * the app's own package, copies the request's extras onto it, and starts the first matching
 * activity that is not DispatchActivity. It answers 1 when it started an activity, and 0 when the
 * link has no data or when no activity other than DispatchActivity matches.
 */
package org.mivivik.api;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Dispatches deep links: the link goes to the app's own activity that views it (not the dispatch
 * activity), for a result when the request has a code.
 */
public final class DispatchRouter {

    /**
     * Passes a request on; answers how many targets got it.
     */
    public interface Dispatcher {
        int dispatch(IntentRequest request);
    }

    private static final DispatchRouter INSTANCE = new DispatchRouter();

    private final Dispatcher dispatcher = new Dispatcher() {
        @Override
        public int dispatch(IntentRequest request) {
            // Without a data Uri there is nothing to route, so no target is counted.
            if (request.intent.getData() == null) {
                return 0;
            }
            // Pinning the package limits the activity query to this app's own activities.
            Intent target = new Intent(Intent.ACTION_VIEW, request.intent.getData())
                    .setPackage(request.context.getPackageName());
            if (request.intent.getExtras() != null) {
                target.putExtras(request.intent.getExtras());
            }
            List<ResolveInfo> found = request.context.getPackageManager().queryIntentActivities(target, 0);
            for (ResolveInfo info : found) {
                // DispatchActivity is passed over so that the link reaches an activity that views
                // it. The first other match, in the order queryIntentActivities returns, is the
                // one started.
                if (!info.activityInfo.name.equals(DispatchActivity.class.getName())) {
                    target.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    if (request.newTask) {
                        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // -1 is the builder's default code and means no result is wanted. Any other
                    // code starts the target for a result on the dispatching activity.
                    if (request.code == -1) {
                        request.context.startActivity(target);
                    } else {
                        request.context.startActivityForResult(target, request.code);
                    }
                    // Returning right after the first start means at most one target ever gets the
                    // request.
                    return 1;
                }
            }
            return 0;
        }
    };

    private DispatchRouter() {
    }

    public static DispatchRouter getInstance() {
        return INSTANCE;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }
}
