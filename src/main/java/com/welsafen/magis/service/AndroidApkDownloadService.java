package com.welsafen.magis.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The APK download service; the app starts it only with the extra "cancel download", at
 * sign-out, which stops it.
 */
public class AndroidApkDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("cancel download")) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
