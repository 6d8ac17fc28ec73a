/*
 * Fetches the user's home-screen item list from the server and sorts each item into icon-drop
 * storage, the download queue or widget storage, and also starts wallpaper downloads and updates.
 * getHomeScreenApps enqueues a Retrofit call whose callback routes every item, then sends a local
 * broadcast and hands the count of accepted APKs to DownloadQueueManager. The single instance
 * holds the listener and that running count, so every caller shares them. Request failures call
 * the listener and clear the user's home-prepared flag, both only when a listener is set. The
 * wallpaper methods stand alone: one downloads the user's default wallpaper on a background task,
 * the other passes a link to WallpaperUpdateService.
 */
package com.welsafen.magis.rest.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.download.WallpaperDownloader;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.data.repository.local.AppDatabase;
import com.welsafen.magis.data.repository.local.AppWidgetDatabase;
import com.welsafen.magis.data.repository.AppWidgetRepository;
import com.welsafen.magis.data.repository.IconDropRepository;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.AppWidgetApp;
import com.welsafen.magis.data.IconDropApp;
import com.welsafen.magis.rest.model.content.DownloadLinkItem;
import com.welsafen.magis.rest.model.content.HomeScreensResponse;
import com.welsafen.magis.service.WallpaperUpdateService;
import com.welsafen.magis.utils.DeviceUtils;
import com.welsafen.magis.utils.DownloadQueueManager;
import com.welsafen.magis.utils.ReferrerTracker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScreenAppsManager extends BaseService {

    /**
     * Created on the first getInstance call and then kept in this static field, so all callers
     * share one listener and one APK count.
     */
    private static HomeScreenAppsManager INSTANCE = null;

    /**
     * Counts only APKs the download queue accepted from the latest response. It is handed to
     * DownloadQueueManager.setTotal after each successful response.
     */
    private int totalApksToDownload = 0;
    /**
     * Runs WallpaperDownloader off the main thread with args[0] as the wallpaper link. Any
     * exception is printed and swallowed, so callers get no failure signal. Being a static nested
     * class, it holds no reference to the manager.
     */
    private static class DownloadWallpaperTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... args) {
            try {
                WallpaperDownloader wallpaperDownloader = new WallpaperDownloader();
                wallpaperDownloader.downloadWallpaper(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Gets the start and failure callbacks of getHomeScreenApps. It may be null, and each use
     * checks for that.
     */
    private HomeScreenAppsListener homeScreenAppsListener;

    public void setHomeScreenAppsListener(HomeScreenAppsListener homeScreenAppsListener) {
        this.homeScreenAppsListener = homeScreenAppsListener;
    }

    public HomeScreenAppsListener getHomeScreenAppsListener() {
        return homeScreenAppsListener;
    }

    /**
     * These initializers run when the single instance is built, so
     * MagisApplication.getAppContext() must already return a context by the first getInstance
     * call.
     */
    private Context context = MagisApplication.getAppContext();
    private AppWidgetRepository appWidgetRepository = AppWidgetRepository.getInstance(AppWidgetDatabase.getInstance(context));
    private IconDropRepository iconDropRepository = IconDropRepository.getInstance(com.welsafen.magis.data.repository.local.AppDatabase.getInstance(context));
    private LoginManager loginManager = LoginManager.getmInstance();

    private HomeScreenAppsManager() {
    }

    /**
     * Lazy creation: the first call builds the instance and its repositories, and later calls
     * return the same object.
     */
    public static HomeScreenAppsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HomeScreenAppsManager();
        }
        return INSTANCE;
    }

    /**
     * Starts a download only when the user has a wallpaper object whose default link is non-null
     * and non-empty. For example, a default link of "" starts nothing. getMagisUser() must not
     * return null here.
     */
    public void getHomeScreenWallpaper() {
        if (loginManager.getMagisUser().getUserWallpaper() != null) {
            if (loginManager.getMagisUser().getUserWallpaper().getDefaultWallpaper() != null) {
                if (!TextUtils.isEmpty(loginManager.getMagisUser().getUserWallpaper().getDefaultWallpaper())) {
                    DownloadWallpaperTask downloadWallpaperTask = new DownloadWallpaperTask();
                    downloadWallpaperTask.execute(loginManager.getMagisUser().getUserWallpaper().getDefaultWallpaper());
                }
            }
        }
    }

    /**
     * The link reaches WallpaperUpdateService as the extra "prefs_wallpaper_link", and a null link
     * is put in unchanged.
     */
    public void updateWallpaper(String link) {
        Intent updateWallpaperWorkIntent = new Intent(context, WallpaperUpdateService.class);
        updateWallpaperWorkIntent.putExtra("prefs_wallpaper_link", link);
        context.startService(updateWallpaperWorkIntent);
    }

    /**
     * Routes each returned item. Icon drops are stored, APK or Play Store links are queued for
     * download, and any other non-null link is stored as a widget. Items with a null link are
     * skipped. On success no listener method is called; the local broadcast is the only signal,
     * sent for an empty list too.
     */
    public void getHomeScreenApps(String token) {
        // Called synchronously, before the request is queued, so the listener hears of the start
        // even if the call later fails.
        if (homeScreenAppsListener != null) {
            homeScreenAppsListener.onRequestStarted();
        }
        MagisApplication.getRestClient().getUrlService().getHomeScreenApps(token, "and").enqueue(new Callback<HomeScreensResponse>() {
            @Override
            public void onResponse(Call<HomeScreensResponse> call, Response<HomeScreensResponse> response) {
                if (response.isSuccessful()) {
                    Log.d("PHA","getHomeScreenApps 1");
                    HomeScreensResponse homeScreensResponse = response.body();
                    // isSuccess is the server's own flag inside a 2xx body, checked apart from the
                    // HTTP status.
                    if (homeScreensResponse.isSuccess()) {

                        // An empty list, too, ends with the broadcast: the home setup then knows
                        // there is nothing to download. A body whose isSuccess is false sends no
                        // broadcast and calls no listener.
                        if(homeScreensResponse.getHomeScreens() != null) {
                            // Each response counts its own APKs.
                            totalApksToDownload = 0;
                            // Items are handled in list order, and icon-drop status is checked
                            // before the link, so an icon drop is stored even when its link is
                            // null.
                            for (DownloadLinkItem app : homeScreensResponse.getHomeScreens()) {
                                Log.d("PHA", "app:" + "\n\tappName = " + app.getName() + "\n\tappPkg = " + app.getPackageName());
                                if (app.isIconDrop()) {
                                    handleSaveIconDrop(app);
                                } else {
                                    String appLink = app.getLink();
                                    if(appLink != null) {
                                        // APK and Play Store links are queued for download, other links become widgets
                                        if (appLink.endsWith(".apk") || appLink.contains("play.google")) {
                                            // The referrer is recorded before the queue is asked,
                                            // so it is kept even when addItemToDownloadQ returns
                                            // false.
                                            MagisUser magisUser = LoginManager.getmInstance().getMagisUser();
                                            ReferrerTracker tracker = ReferrerTracker.getInstance(context);
                                            tracker.addNewAppReferrer(magisUser.getId(),app.getPackageName(), appLink);
                                            // Only accepted items are counted. For example, three
                                            // APK links with one refused by the queue give a total
                                            // of 2.
                                            if (DownloadQueueManager.getInstance().addItemToDownloadQ("preparing 359", false, app.getName(), app.getPackageName(), app.getIconUrl(), app.getLink(), 5)) {
                                                totalApksToDownload++;
                                            }
                                            // The download-request event is sent for every APK or
                                            // Play Store link, accepted by the queue or not.
                                            DeviceUtils.sendAppsFlyerDownloadRequestEvent("Preinstall", app.getPackageName(), context);
                                            Log.d("PHA","getHomeScreenApps 2");
                                        }
                                        else{
                                            handleSaveAppWidget(app);
                                        }
                                    }
                                }
                            }
                            // Sent once, after all items are routed, and followed by the APK total
                            // for the queue.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.welsafen.magis.datingphone.virtual external app added"));
                            DownloadQueueManager.getInstance().setTotal(totalApksToDownload);
                        }
                    }
                } else {
                    // A non-2xx response is handled like a transport failure.
                    Log.d("PHA","getHomeScreenApps 3");
                    if (homeScreenAppsListener != null) {
                        homeScreenAppsListener.onRequestAppsFailed();
                        // The home-prepared flag is cleared only inside the listener check, so
                        // with no listener it stays as it was.
                        loginManager.getMagisUser().setHomePrepeared(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<HomeScreensResponse> call, Throwable t) {
                // Reached on a network error or when the response cannot be converted.
                Log.d("PHA","getHomeScreenApps 4");
                if (homeScreenAppsListener != null) {
                    homeScreenAppsListener.onRequestAppsFailed();
                    loginManager.getMagisUser().setHomePrepeared(false);
                }
            }
        });
    }

    /**
     * Skips any item whose package is already stored for this user id. New entries are saved with
     * isInstalled false, so they start as not installed.
     */
    private void handleSaveIconDrop(DownloadLinkItem app) {
        IconDropApp iconDropApp = new IconDropApp();
        MagisUser magisUser = loginManager.getMagisUser();
        boolean isExist = false;
        IconDropApp iconDropByPkg = iconDropRepository.getIconDropByPkg(magisUser.getId(), app.getPackageName());
        if (iconDropByPkg != null) {
            isExist = true;
        }
        if (magisUser != null && !isExist) {
            iconDropApp.setUserId(magisUser.getId());
            iconDropApp.setName(app.getName());
            iconDropApp.setLink(app.getLink());
            iconDropApp.setDescription(app.getDescription());
            iconDropApp.setIconUrl(app.getIconUrl());
            iconDropApp.setPackageName(app.getPackageName());
            iconDropApp.setIsIconDrop(app.isIconDrop());
            iconDropApp.setIsInstalled(false);

            iconDropRepository.saveIconDropApp(iconDropApp);
        }
    }

    /**
     * Duplicates are found by name and link alone, not by user id, so a widget already stored
     * under another user is not saved again.
     */
    private void handleSaveAppWidget(DownloadLinkItem app) {
        AppWidgetApp appWidgetApp = new AppWidgetApp();
        MagisUser magisUser = loginManager.getMagisUser();
        boolean isExist = appWidgetRepository.isExist(app.getName(), app.getLink());

        if (magisUser != null && !isExist) {
            appWidgetApp.setUserId(magisUser.getId());
            appWidgetApp.setName(app.getName());
            appWidgetApp.setLink(app.getLink());
            appWidgetApp.setDescription(app.getDescription());
            appWidgetApp.setIconUrl(app.getIconUrl());

            appWidgetRepository.saveWidgetApp(appWidgetApp);
        }
    }

    /**
     * Only the start and failure of the request are reported. Success reaches others only through
     * the local broadcast.
     */
    public interface HomeScreenAppsListener {
        void onRequestStarted();

        void onRequestAppsFailed();
    }
}
