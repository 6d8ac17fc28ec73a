/*
 * Runs Google Play queries on its own looper thread and reports each outcome to the caller's
 * handler by message code. The constructor starts the thread. Once the looper is ready, the worker
 * handler is built and message 155 tells the caller that requests can be sent. getApps pulls pages
 * from a supplied iterator and drops blacklisted package names. getAppDownloadLink looks up a
 * package's details, purchases it and sends back the download URL. On an unauthorized error the
 * token is refreshed, the iterator gets the new API, and the last request is sent again.
 */
package com.welsafen.magis.googleApi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.github.lordator.playstoreapi.AuthException;
import com.github.lordator.playstoreapi.GooglePlayAPI;
import com.github.lordator.playstoreapi.GooglePlayException;
import com.github.lordator.playstoreapi.IteratorGooglePlayException;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.googleApi.model.App;
import com.welsafen.magis.googleApi.model.AppFactory;
import com.welsafen.magis.service.RestoreService;
import com.welsafen.magis.utils.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GooglePlayDataThread extends HandlerThread {
    /**
     * Worker request codes. Replies to the caller use 9 (app list), 11 (iterator empty), 155
     * (ready), NETWORK_ERROR and the RestoreService download codes.
     */
    private static final int GET_APPS = 1;
    private static final String TAG = "virtual_thread";
    /**
     * Holds the last request, so redeliverData can send its what and obj again after a token
     * refresh.
     */
    private Message activeMessage;
    private static final int GET_APP_BY_PACKAGE_NAME = 2;
    public static final int NETWORK_ERROR = 222;
    private List<String> blacklistedApps;
    private GooglePlayAPI api;
    private Handler mCallBackHandler, mWorkerHandler;
    private ManagerReadyListener onBackgroundManagerReadyCallback;
    private Context context;
    private AppIterator iterator;

    interface ManagerReadyListener {
        void onMenagerReady();
    }

    public GooglePlayDataThread(String name, Handler mCallBackHandler, Context context) {
        super(name);
        Log.d("zz", "data manager started");
        this.mCallBackHandler = mCallBackHandler;
        this.context = context;
        // Read once from a resource array; afterwards it is only used for contains() lookups on
        // package names.
        this.blacklistedApps = Arrays.asList(context.getResources().getStringArray(R.array.black_listed_apps));
        // Starting here means mWorkerHandler stays null until onLooperPrepared runs on the new
        // thread.
        start();
    }

    public void getApps(AppIterator appIterator) {
        this.iterator = appIterator;
        // If this is called before the ready message 155, the iterator is stored but no request is
        // queued.
        if (mWorkerHandler != null) {
            activeMessage = mWorkerHandler.obtainMessage(GET_APPS, "");
            mWorkerHandler.sendMessage(activeMessage);
        }
    }

    /**
     * Uses mWorkerHandler without a null check, so call it only after the ready message.
     */
    public void getAppDownloadLink(String packageName) {
        activeMessage = mWorkerHandler.obtainMessage(GET_APP_BY_PACKAGE_NAME, packageName);
        mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(GET_APP_BY_PACKAGE_NAME, packageName));
    }

    private void initWorkerThread() {
        mWorkerHandler = new Handler(this.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                GoogleApiCallback apiFactory;
                List<App> apps;
                switch (msg.what) {
                    case GET_APPS:
                        // Read once, so a close() from another thread can't null it mid-loop.
                        AppIterator iterator = GooglePlayDataThread.this.iterator;
                        //Clients who want to send us Google Play Apps should get a fucking iterator
                        if (iterator == null)
                            break;

                        //if there is no fucking apps to query, hell with them
                        if (!iterator.hasNext()) {
                            mCallBackHandler.sendMessage(mCallBackHandler.obtainMessage(11));
                            break;
                        } else {
                            apps = new ArrayList<>();

                            //if we still have a good iterator, lets do a good favor and send him some data
                            while (iterator != null && iterator.hasNext() && apps.isEmpty()) {
                                try {
                                    apps.addAll(excludeBlackListedApps(iterator.next()));
                                } catch (IteratorGooglePlayException e) {
                                    // An exception without a cause is skipped, and the loop tries
                                    // the next page.
                                    if (e.getCause() == null)
                                        continue;
                                    // A no-network error is reported to the caller, but the loop
                                    // keeps going while the iterator has pages.
                                    if (NetworkUtils.noNetwork(e.getCause()))
                                        sendBackGooglePlayError(e.getCause());

                                    else if (e.getCause() instanceof GooglePlayException && ((GooglePlayException) e.getCause()).getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                        // The refresh also queues a copy of the last request, so
                                        // another GET_APPS pass follows this one.
                                        refreshToken();
                                    }
                                }
                            }
                            mCallBackHandler.sendMessage(mCallBackHandler.obtainMessage(9, apps));
                            break;
                        }

                    case GET_APP_BY_PACKAGE_NAME:
                        try {
                            // A new factory is built for each download request. If getApi throws,
                            // api keeps whatever value it had before, and only a never-set api
                            // reaches the null branch.
                            apiFactory = new GoogleApiCallback(context);
                            api = apiFactory.getApi();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        String packageName = (String) msg.obj;
                        if (api == null) {
                            Log.d("zz", "error in creating api object");
                            Message errMsg = new Message();
                            errMsg.what = RestoreService.MESSAGE_GOOGLE_PLAY_APP_DOWNLOAD_LINK_ERROR;
                            mCallBackHandler.sendMessage(errMsg);
                            break;
                        }
                        try {
                            App app = getAppDetails(packageName);
                            // Fetches the details, then purchases the app. A null delivery result
                            // is reported as the download-link error.
                            com.github.lordator.playstoreapi.AndroidAppDeliveryData purchaseResponse = new AppPurchaser(context).purchase(api, app);
                            if (purchaseResponse != null)
                                sendBackDownloadData(purchaseResponse.getDownloadUrl());
                            else {
                                Log.d("zz", "error in purchase");
                                Message errMsg = new Message();
                                errMsg.what = RestoreService.MESSAGE_GOOGLE_PLAY_APP_DOWNLOAD_LINK_ERROR;
                                mCallBackHandler.sendMessage(errMsg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();

                            //token invalid, get a new one; the replayed request answers then
                            if (e instanceof AuthException && ((AuthException) e).getCode() == HttpURLConnection.HTTP_UNAUTHORIZED && refreshToken()) {
                                break;
                            }

                            if (e instanceof GooglePlayException) {
                                ((GooglePlayException) e).getCode();
                            }
                            Message errMsg = new Message();
                            errMsg.what = RestoreService.MESSAGE_GOOGLE_PLAY_APP_DOWNLOAD_LINK_ERROR;
                            mCallBackHandler.sendMessage(errMsg);
                        }
                }
            }
        };
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // The handler is created on the looper thread before message 155 goes out, so a caller
        // that reacts to 155 finds mWorkerHandler set.
        initWorkerThread();
        Log.d("zz", "data manager ready");
        mCallBackHandler.sendMessage(mCallBackHandler.obtainMessage(155));
    }

    private void sendBackDownloadData(String download_url) {
        mCallBackHandler.sendMessage(mCallBackHandler.obtainMessage(RestoreService.MESSAGE_GOOGLE_PLAY_APP_DOWNLOAD_LINK_FETCHED, download_url));

    }

    private App getAppDetails(String appToFallInLoveWith) throws IOException {
        return AppFactory.build(api.details(appToFallInLoveWith).getDocV2());
    }

    /**
     * Walks backwards so that removals never shift entries not yet checked. It changes the given
     * list in place and returns that same list.
     */
    private List<App> excludeBlackListedApps(List<App> appList) {
        for (int i = appList.size() - 1; i >= 0; i--) {
            App each = appList.get(i);
            if (blacklistedApps.contains(each.getPackageName())) {
                appList.remove(each);
            }
        }
        return appList;
    }

    public void close() {
        // Stopping the looper ends message handling. Clearing iterator stops later GET_APPS
        // requests at the null check, while a pass already running keeps its local copy.
        this.quit();
        this.context = null;
        this.iterator = null;
    }

    private void redeliverData() {
        // Copies the what and obj of the last request into a fresh message; activeMessage must
        // already be set.
        mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(activeMessage.what, activeMessage.obj));
    }

    /**
     * @return true when the token was refreshed and the last request replayed
     */
    private boolean refreshToken() {
        // Uses the application context rather than the context field, which close() clears.
        GoogleApiCallback apiFactory = new GoogleApiCallback(MagisApplication.getAppContext());
        try {
            apiFactory.refreshToken();
            api = apiFactory.getApi();
            // The iterator gets the new API so that its later pages use the refreshed token.
            if (iterator != null)
                iterator.setGooglePlayApi(apiFactory.getApi());
            //replay the last request
            redeliverData();
            return true;

        } catch (IOException e1) {
            e1.printStackTrace();
            GooglePlayErrors.printGooglePlayLoginException(e1);
            // Only network failures are sent from here. Other refresh failures are logged, and the
            // false return lets a download lookup report its own failure.
            if (NetworkUtils.noNetwork(e1.getCause())) {
                sendBackGooglePlayError(e1);
            }
        }
        return false;
    }

    private void sendBackGooglePlayError(Throwable error) {
        // The error itself goes in obj, so the caller can inspect the cause.
        mCallBackHandler.sendMessage(mCallBackHandler.obtainMessage(NETWORK_ERROR, error));
    }
}
