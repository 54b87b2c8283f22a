package org.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the service library's binder factory: a local binder that hands the bound service
 * to whoever binds it in this process.
 */
public final class BinderFactory {

    /**
     * The binder of one bound service.
     */
    public static final class LocalBinder extends Binder {
        private final Service service;

        LocalBinder(Service service) {
            this.service = service;
        }

        public Service getService() {
            return service;
        }
    }

    private BinderFactory() {
    }

    public static IBinder createBinder(Service service, Intent intent) {
        return new LocalBinder(service);
    }
}
