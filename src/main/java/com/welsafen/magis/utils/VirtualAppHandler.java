package com.welsafen.magis.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisInternalApp;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.user.VirtualAppInstallRequest;

/**
 * Installs apps into the virtual space on its own looper, one request at a time, and replies to
 * mCallBackHandler with MESSAGE_APP_INSTALLED (8) and the InstallResult after each install,
 * whether it succeeded or not. An installed app is recorded as the logged-in user's
 * MagisInternalApp, the rows the backup and the restore read. The engine needs no context of its
 * own, so context is not kept.
 */
public class VirtualAppHandler extends HandlerThread {

    public static final int MESSAGE_APP_INSTALLED = 8;
    private static final String TAG = "virtual_thread";
    private final Handler mCallBackHandler;
    private final Handler mWorkerHandler;

    public VirtualAppHandler(String name, Handler mCallBackHandler, Context context) {
        super(name);
        this.mCallBackHandler = mCallBackHandler;
        start();
        // getLooper blocks until the thread has prepared its looper.
        mWorkerHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                installApp((VirtualAppInstallRequest) msg.obj);
            }
        };
    }

    public void addVirtualAppAsync(VirtualAppInstallRequest request) {
        mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(0, request));
    }

    private void installApp(VirtualAppInstallRequest request) {
        InstallResult result;
        try {
            result = VirtualCore.get().installPackage(request.getAppPackageInfo().getPath(), 0);
        } catch (Exception e) {
            result = new InstallResult();
            result.error = String.valueOf(e.getMessage());
        }
        Log.d(TAG, "install " + request.getAppPackageInfo().getPath() + ": " + result.isSuccess + " " + result.error);
        if (result.isSuccess) {
            recordInternalApp(result.packageName);
        }
        mCallBackHandler.sendMessage(mCallBackHandler.obtainMessage(MESSAGE_APP_INSTALLED, result));
    }

    private void recordInternalApp(String packageName) {
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        UserRepository userRepo = UserRepository.getInstance(UserDatabase.getInstance(MagisApplication.getAppContext()));
        if (user != null && userRepo.getUserInternalApp(packageName, user.getId()) == null) {
            MagisInternalApp app = new MagisInternalApp();
            app.setUserId(user.getId());
            app.setPackageName(packageName);
            userRepo.saveInternalApp(app);
            user.resetMagisInternalApps();
        }
    }
}
