package org.zenvofen.support.v7.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.common.service.BinderFactory;

@SuppressLint("Registered") public final class DownloadHelpers extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return BinderFactory.createBinder(this, intent);
    }

}
