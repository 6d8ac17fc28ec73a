/*
 * Downloads the chat wallpaper on a dedicated background HandlerThread and announces the change to
 * the app through a local broadcast. A start intent carrying a link posts a download message
 * directly. Without a link, the service first fetches the user's group wallpaper settings over
 * REST, and the response posts a download message back to the same handler. After a successful
 * download, sendWallpaperDownloadedBroadcast saves the allowed-change flag, if an editor exists,
 * and stops the service. Failures also stop the service.
 */
package com.welsafen.magis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.download.WallpaperDownloader;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.entity.WallpaperResponse;
import com.welsafen.magis.rest.model.entity.WallpapersModel;
import com.welsafen.magis.rest.model.response.LoginResponse;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.user.UserManager;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpaperUpdateService extends Service {

    public static final String KEY_WALLPAPER_LINK_BUNDLE = "wallpaper_link_bundle";
    public static final String PREF_KEY_WALLPAPER_LINK = "prefs_wallpaper_link";
    private final static int MESSAGE_DOWNLOAD_WALLPAPER = 0;
    private final static int MESSAGE_GET_GROUP_WALLPAPERS = 1;
    private Looper mServiceLooper;
    private WallpaperUpdateHandler mServiceHandler;
    private RestClient postServiceApi;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    private LoginManager loginSessionManager;
    private boolean alloweWallpaperChange;

    /**
     * The editor is created only in a successful group-wallpaper response. On the direct-link path
     * it stays null unless a fetch already ran in this instance, so the flag is not saved there.
     */
    private void sendWallpaperDownloadedBroadcast() {
        Intent updateIntent = new Intent();
        updateIntent.setAction("SMS_HOME_UPDATE_CONVERSATION_UI");
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
        if (editor != null) {
            editor.putBoolean("wallpaper_change", alloweWallpaperChange);
            editor.apply();
        }
        Log.i("WALLPAPER_RECEIVER", "Wallpaper changed");
        // stopSelf without a start id stops the service even if later start commands are still
        // queued. onDestroy then quits the handler's looper.
        killService();
    }

    @Override
    public void onCreate() {
        Log.d("zz", "ON CREATE");
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND) {
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
            }
        };
        thread.start();
        // getLooper blocks until the new thread has prepared its looper, so the handler below is
        // never built on a null looper.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new WallpaperUpdateHandler(mServiceLooper);
        postServiceApi = MagisApplication.getRestClient();
        loginSessionManager = LoginManager.getmInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("zz", "ON start command");
        // With a link extra, the download is queued directly. Otherwise the group settings are
        // fetched first, and that fetch queues the download.
        if (intent.hasExtra(PREF_KEY_WALLPAPER_LINK)) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_WALLPAPER_LINK_BUNDLE, intent.getStringExtra(PREF_KEY_WALLPAPER_LINK));
            Message message = mServiceHandler.obtainMessage();
            message.what = MESSAGE_DOWNLOAD_WALLPAPER;
            message.setData(bundle);
            mServiceHandler.sendMessage(message);
        } else {
            mServiceHandler.sendEmptyMessage(MESSAGE_GET_GROUP_WALLPAPERS);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it. A lost
        // update waits for the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("zz", "ON DESTROY");
        // quitSafely lets messages already due be handled but drops any queued for later, and it
        // ends the background thread.
        mServiceLooper.quitSafely();
    }

    private final class WallpaperUpdateHandler extends Handler {

        public WallpaperUpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DOWNLOAD_WALLPAPER:
                    String wallpaperLink = msg.getData().getString(KEY_WALLPAPER_LINK_BUNDLE);
                    try {
                        // This runs on the background thread. Any exception from the download ends
                        // the service without the broadcast or the saved flag.
                        new WallpaperDownloader().downloadWallpaper(wallpaperLink);
                        sendWallpaperDownloadedBroadcast();
                    } catch (Exception e) {
                        e.printStackTrace();
                        killService();
                    }
                    break;
                case MESSAGE_GET_GROUP_WALLPAPERS:
                    String encodedAuthToken = loginSessionManager.getMagisUser().getToken();
                    getGroupWallpapers(WallpaperUpdateService.this, encodedAuthToken);
                    break;
            }
        }
    }

    private void getGroupWallpapers(final Context context, String encodedAuthToken) {
        // Retrofit delivers this callback on the main thread. The follow-up download is therefore
        // posted back to the background handler rather than run here.
        postServiceApi.getUrlService().getWallpapersForGroup(encodedAuthToken).enqueue(new Callback<WallpaperResponse>() {
            @Override
            public void onResponse(Call<WallpaperResponse> call, Response<WallpaperResponse> response) {
                // Only status 200 counts as success. Any other code, such as 204, stops the
                // service.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    sharedpreferences = context.getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE);
                    editor = sharedpreferences.edit();
                    // With no logged-in user, the successful response is ignored and the service
                    // is not stopped here.
                    if (loginSessionManager.getMagisUser() != null) {
                        if (response.body().getWallpaperResult().getDefaultWallpaper() != null) {
                            WallpaperResponse.WallpaperResult wallpaperResult = response.body().getWallpaperResult();
                            String defaultWallpaperUrl = wallpaperResult.getDefaultWallpaper();
                            Bundle bundle = new Bundle();
                            bundle.putString(KEY_WALLPAPER_LINK_BUNDLE, defaultWallpaperUrl);
                            // The flag is set before the download is posted, which saves it when done.
                            alloweWallpaperChange = wallpaperResult.getAllowedWallpaperChange();
                            Message message = mServiceHandler.obtainMessage();
                            message.what = MESSAGE_DOWNLOAD_WALLPAPER;
                            message.setData(bundle);
                            mServiceHandler.sendMessage(message);
                        } else {
                            // When no default wallpaper is set, an empty default is saved to the
                            // login data and the UI is told to refresh. The flag saved then is
                            // whatever this instance last held, false if never set.
                            WallpapersModel wallpapersModel = new WallpapersModel();
                            wallpapersModel.setDefaultWallpaper("");
                            LoginResponse loginResponse = new LoginResponse();
                            loginResponse.setWallpapersModel(wallpapersModel);
                            loginSessionManager.saveUserLoginData(loginResponse, UserManager.USER_LOGIN_SET_WALLPAPER);
                            sendWallpaperDownloadedBroadcast();
                        }
                    }
                } else {
                    killService();
                }
            }

            @Override
            public void onFailure(Call<WallpaperResponse> call, Throwable t) {
                // A network or conversion failure stops the service without touching preferences.
                killService();
                Log.e("WALLPAPER_RECEIVER", "error on rest");
            }
        });
    }

    private void killService() {
        stopSelf();
    }
}
