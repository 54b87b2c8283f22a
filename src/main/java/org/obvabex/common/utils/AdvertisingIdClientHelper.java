/*
 * Finds the advertising ID in two stages and stores it in static fields shared by every instance.
 * connect first tries reflection through AdvertisingIdClientFromSdk. If that fails or yields an
 * empty ID, it binds to a service. The service path is asynchronous: onServiceConnected stores the
 * binder, reads the ID and the limit flag through raw Parcel transactions, then unbinds at once.
 */
package org.obvabex.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

public class AdvertisingIdClientHelper implements ServiceConnection {

    public static String advertisingId;
    public static boolean isLimitAdTracking;
    final Context context;

    public AdvertisingIdClientHelper(Context context) {
        this.context = context;
    }

    /**
     * Because the fields are static, once any instance has a non-empty ID, later connects do
     * nothing.
     */
    public void connect() {
        //已经有advertisingID了。
        if (!TextUtils.isEmpty(advertisingId)) {
            return;
        }
        AdvertisingIdClientFromSdk fromSdk = new AdvertisingIdClientFromSdk();
        if (fromSdk.loadAdvertisingInfo(context)) {
            advertisingId = fromSdk.advertisingId;
            isLimitAdTracking = fromSdk.limitAdTracking;
            // A successful reflective load can still produce an empty or null ID, so the service
            // is tried as well.
            if (TextUtils.isEmpty(advertisingId)) {
                bindToService();
            }
        } else {
            bindToService();
        }
    }

    private boolean isAppEnabled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
            return appInfo.enabled;
        } catch (Exception e) {
            // Any lookup failure, such as a missing package, counts as disabled.
            return false;
        }
    }

    private void bindToService() {
        if (!PackageInfoUtil.isInstalled(context, StringDecoder.decode("")) || !isAppEnabled(
                context, StringDecoder.decode(""))) {
            // When the service package is absent or disabled, the ID falls back to a decoded
            // constant and no bind happens.
            advertisingId = StringDecoder.decode("");
            return;
        }
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.setPackage(StringDecoder.decode(""));
        try {
            //连接成功后在onServiceConnected中读取广告id
            context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            advertisingId = StringDecoder.decode("");
        }
    }

    private void unbindFromService() {
        try {
            context.getApplicationContext().unbindService(this);
        } catch (Exception ex) {
        }
    }

    //从service中获取广告id
    String getIdFromService() {
        String id = null;
        if (service != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(StringDecoder.decode(""));
                // Transaction code 1 reads the ID; readException rethrows a remote failure, which
                // the catch maps to null.
                service.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } catch (Exception e) {
                id = null;
            } finally {
                try {
                    reply.recycle();
                    data.recycle();
                } catch (Exception ex) {
                }
            }
            return id;
        }
        return null;
    }

    //service中获取广告跟踪
    boolean getLimitTrackingFromService() {
        if (service != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitTracking = false;
            try {
                data.writeInterfaceToken(StringDecoder.decode(""));
                data.writeInt(1);
                service.transact(2, data, reply, 0);
                reply.readException();
                // Any nonzero int means tracking is limited. On failure the flag stays false.
                limitTracking = !(reply.readInt() == 0);
            } catch (Exception ignored) {
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitTracking;
        }
        return false;
    }


    /**
     * Set by the connection callbacks and checked by both getters. The getters return their
     * defaults while it is null.
     */
    volatile IBinder service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This must be assigned before the getters run, since each returns its default when
        // service is null.
        this.service = service;
        advertisingId = getIdFromService();
        isLimitAdTracking = getLimitTrackingFromService();
        unbindFromService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
