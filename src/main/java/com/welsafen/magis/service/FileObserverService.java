package com.welsafen.magis.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The file observer of a signed-in user; nothing in the app starts it to watch yet, and sign-out
 * stops it with ACTION_STOP_FILE_OBSERVER.
 */
public class FileObserverService extends Service {

    public static final String ACTION_STOP_FILE_OBSERVER = "com.welsafen.magis.datingphone.service.action.STOP_FILE_OBSERVER";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP_FILE_OBSERVER.equals(intent.getAction())) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
