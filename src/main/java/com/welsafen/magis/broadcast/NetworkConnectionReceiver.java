/*
 * Responds to network broadcasts with two groups of work. First, when a user id is stored, it
 * queries the SIP call status for the account and caches the user's token. On a
 * CONNECTIVITY_CHANGE action it saves the Wi-Fi state to preferences. Offline, it runs the SIP
 * call check; on reconnection, it checks registration and asks the server to unregister the SIP
 * user. Then, for a logged-in user who is online or whose battery_ok preference is true, it either
 * requests home screen apps and the wallpaper or resumes the app download queue.
 */
package com.welsafen.magis.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.response.SmsResponse;
import com.welsafen.magis.rest.service.HomeScreenAppsManager;
import com.welsafen.magis.utils.DownloadQueueManager;
import com.welsafen.magis.utils.NetworkUtils;

import net.gotev.sipservice.SipAccountData;
import net.gotev.sipservice.SipServiceCommand;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkConnectionReceiver extends BroadcastReceiver {
    private final String TAG = "NetworkConnectionReceiver";
    private SipAccountData mSipAccount;
    /**
     * token, accountID and postServiceApi are filled in onReceive and read by the SIP helpers, so
     * those helpers work only after onReceive has set them.
     */
    private String token;
    private String accountID;
    private RestClient postServiceApi;
    DownloadQueueManager appDownloadQManager;
    /**
     * Preference key under which the latest Wi-Fi connected state is stored on each connectivity
     * change.
     */
    public static final String WIFI_CONST_KEY = "wifi_connected";
    /**
     * Refreshed from the battery_ok preference before use; it is false when the key is absent.
     */
    boolean isBatteryLevelOk = false; //assume battery isn't ok


    /**
     * The lint suppression covers TAG being longer than the 23-character limit lint checks for log
     * tags.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            int status = NetworkUtils.getConnectivityStatusString(context);
            postServiceApi = MagisApplication.getRestClient();

            // When getPrefsUserId returns -1, the SIP status query is skipped and accountID and
            // token keep their previous values.
            if (LoginManager.getmInstance().getPrefsUserId() != -1) {
                accountID = LoginManager.getmInstance().getAccountId();
                if (accountID != null && !accountID.isEmpty()) {
                    SipServiceCommand.getCallStatus(context, accountID, 0);
                }
                if (LoginManager.getmInstance().getMagisUser() != null) {
                    token = LoginManager.getmInstance().getMagisUser().getToken();
                }
            }
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putBoolean(WIFI_CONST_KEY, NetworkUtils.isWiFiConnected(context)).apply();
                // Offline, only the local SIP call check runs. The server request to unregister is
                // made only in the connected branch, and only with a cached token.
                if (status == NetworkUtils.TYPE_NOT_CONNECTED) {
                    Log.d(TAG, "No Internet Connection!!!");
                    if (LoginManager.getmInstance().getPrefsUserId() != -1) {
                        getSipAccount(context, accountID);
                    }

                } else {
                    Log.d(TAG, "Available Internet Connection!!!");
                    if (LoginManager.getmInstance().getPrefsUserId() != -1) {
                        if (token != null) {
                            checkRegistrationStatus(context);
                            unregisterSipUser(token);
                        }
                    }
                }


                MagisUser magisUser = LoginManager.getmInstance().getMagisUser();
                if (magisUser != null) {
                    appDownloadQManager = DownloadQueueManager.getInstance();
                    isBatteryLevelOk = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("battery_ok", false);

                    Log.d("Network", "Receiver 0");
                    // Example: offline with battery_ok true still enters, while offline with
                    // battery_ok false skips all home screen and queue work.
                    if (status != NetworkUtils.TYPE_NOT_CONNECTED || isBatteryLevelOk) {
                        Log.d("Network", "Receiver 1");
                        // The home screen counts as entered only when the user is both allowed in
                        // and has a prepared home. If either is false, apps and wallpaper are
                        // requested again on this broadcast.
                        boolean isAlreadyEnteredHomeScreen = magisUser.getUserAllowedToEnterHomeScreen() && magisUser.isHomePrepeared();
                        if (!isAlreadyEnteredHomeScreen) {
                            Log.d("Network", "Receiver 2");
                            HomeScreenAppsManager.getInstance().getHomeScreenApps(magisUser.getToken());

                            String wallpaperUrl = magisUser.getUserWallpaper().getDefaultWallpaper();
                            if (wallpaperUrl != null && !wallpaperUrl.isEmpty()) {
                                HomeScreenAppsManager.getInstance().updateWallpaper(wallpaperUrl);
                            }

                        } else {
                            //start download if any download exists and no download is on progress
                            if (appDownloadQManager.getSize() > 0 && !appDownloadQManager.isThereDownloadInProgress()) {
                                Log.d("Network", "Receiver 3");
                                // A waiting item starts its download, and a failed one goes through
                                // retry handling. Any other status leaves the queue as is.
                                if (appDownloadQManager.getCurrentItem().getStatus() == DownloadQueueManager.STATUS_WAITING) {
                                    Log.d("Network", "Receiver 4");
                                    appDownloadQManager.downloadItem();
                                } else if (appDownloadQManager.getCurrentItem().getStatus() == DownloadQueueManager.STATUS_INSTALL_FAILED || appDownloadQManager.getCurrentItem().getStatus() == DownloadQueueManager.STATUS_DOWNLOAD_FAILED) {
                                    Log.d("Network", "Receiver 5");
                                    appDownloadQManager.handleRetries(appDownloadQManager.getCurrentItem());
                                }
                            }
                        }
                    }
                    Log.d("Network", "Receiver 6");
                }
                Log.d("Network", "Receiver 7");
            }
        } catch (Exception
                e) {

            // Any exception stops the remaining steps and is only printed, so a failure in SIP
            // handling also skips the home screen and queue work.
            e.printStackTrace();
        }
    }

    //SIP FUNCTIONS
    private void getSipAccount(Context context, final String accountId) {
        // Acts only for a non-empty account id when SipCallState.SIP_CALL_STATE is neither 6 nor
        // 0; any other combination does nothing.
        if (accountId != null && !accountId.isEmpty()) {
            if (SipCallState.SIP_CALL_STATE != 6 && SipCallState.SIP_CALL_STATE != 0) {
                removeActiveCalls(context, accountId);
            }
        }
    }

    private void removeActiveCalls(Context context, final String accountId) {
    }

    @SuppressLint("LongLogTag")
    private void checkRegistrationStatus(Context context) {
        // Uses the same state test as getSipAccount, so any state other than 6 and 0 leads to the
        // call removal path. Otherwise it only logs whether SipRegistrationState reports a
        // registration.
        if (SipCallState.SIP_CALL_STATE != 6 && SipCallState.SIP_CALL_STATE != 0) {
            getSipAccount(context, accountID);
            Log.d(TAG, "checkRegistrationStatus: getSipAccount(RemoveActiveCalls)");
        } else {
            if (SipRegistrationState.SIP_REGISTERED) {
                Log.d(TAG, "checkRegistrationStatus: Restart Sip Stack");
            } else {
                Log.d(TAG, "checkRegistrationStatus: No Active Registration");
            }

        }
    }

    /**
     * Sends the unregister request asynchronously with the cached token; neither its response nor
     * a failure is acted on.
     */
    private void unregisterSipUser(String token) {
        postServiceApi.getUrlService().unregisterSipFromProvider(token).enqueue(new Callback<SmsResponse>() {
            @Override
            public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                if (response.isSuccessful()) {

                } else {

                }
            }

            @Override
            public void onFailure(Call<SmsResponse> call, Throwable t) {

            }
        });
    }

}
