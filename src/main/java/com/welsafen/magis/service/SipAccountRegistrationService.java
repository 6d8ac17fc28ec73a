/*
 * Registers or removes the user's SIP account on an IntentService worker thread, depending on the
 * intent action. An add builds SipAccountData from the logged-in user's VoIP configuration and
 * hands it to SipServiceCommand, but only while the shared SipRegistrationState and CallState
 * flags show no registration and no running stack. A remove waits one second on the main thread.
 * It then rechecks those flags, removes the account, clears the registration flag and asks the
 * REST backend to unregister the user using their token.
 */
package com.welsafen.magis.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.broadcast.CallState;
import com.welsafen.magis.broadcast.SipRegistrationState;
import com.welsafen.magis.data.MagisPhone;
import com.welsafen.magis.data.MagisVoipConfiguration;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.response.SmsResponse;
import com.welsafen.magis.managers.LoginManager;

import net.gotev.sipservice.SipAccountData;
import net.gotev.sipservice.SipServiceCommand;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SipAccountRegistrationService extends IntentService {

    private String TAG = SipAccountRegistrationService.class.getSimpleName();
    /**
     * Once checkForNetworkDiagnosticService finds the package, this stays true for the rest of the
     * instance's life, because nothing resets it.
     */
    private boolean isCorrectService = false;

    public static final String START_SIP_SERVICE = "com.welsafen.magis.datingphone.START_SIP_SERVICE";
    public static final String STOP_SIP_SERVICE = "com.welsafen.magis.datingphone.STOP_SIP_SERVICE";
    public static final String ADD_SIP_ACCOUNT_SERVICE = "com.welsafen.magis.datingphone.ADD_SIP_ACCOUNT_SERVICE";
    public static final String REMOVE_SIP_ACCOUNT_SERVICE = "com.welsafen.magis.datingphone.REMOVE_SIP_ACCOUNT_SERVICE";

    private String voipServer;
    private String voipPort;
    private String voipUsername;
    private String voipPassword;
    private String voipProxy;
    private String token;
    private String voipPhone;
    /**
     * The add path fills this with a freshly built account. The remove path overwrites it with the
     * account SipServiceCommand reports.
     */
    private SipAccountData mSipAccount;
    private RestClient postServiceApi;


    public SipAccountRegistrationService() {
        super("SipAccountRegistrationService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            postServiceApi = MagisApplication.getRestClient();
            // This guard covers only the add action. An add request while already registered, or
            // while the SIP stack is started, does nothing.
            if (!SipRegistrationState.SIP_REGISTERED && !CallState.SIP_STACK_STARTED) {
                if (action.equals(ADD_SIP_ACCOUNT_SERVICE)) {
                    MagisPhone magisPhone = LoginManager.getmInstance().getMagisUser().getMagisPhone();
                    // A user without a phone record gets no account. This assumes LoginManager
                    // already holds a logged-in user.
                    if (magisPhone != null) {
                        MagisVoipConfiguration magisVoipConfiguration = magisPhone.getMagisVoipConfiguration();
                        voipServer = magisVoipConfiguration.getVoipServer();
                        voipPort = magisVoipConfiguration.getVoipPort();
                        voipUsername = magisVoipConfiguration.getVoipUsername();
                        voipPassword = magisVoipConfiguration.getVoipPassword();
                        voipPhone = magisPhone.getVoipPhoneNumber();
                        voipProxy = magisVoipConfiguration.getVoipProxy();
                        mSipAccount = new SipAccountData();
                        // With a proxy the realm is "*", so the digest credentials answer any
                        // realm; without one the realm is the server host. A configuration
                        // without a server or a numeric port gives no account to register.
                        if (!TextUtils.isEmpty(voipServer) && !TextUtils.isEmpty(voipPort) && TextUtils.isDigitsOnly(voipPort)) {
                            if (!TextUtils.isEmpty(voipProxy)) {
                                mSipAccount.setHost(voipServer)
                                        .setPort(Integer.valueOf(voipPort))
                                        .setTcpTransport(false)
                                        .setUsername(voipUsername)
                                        .setPassword(voipPassword)
                                        .setRealm("*")
                                        .setProxyUri(voipProxy)
                                        .setAuthenticationType("digest");
                            } else {
                                String realm = voipServer;
                                mSipAccount.setHost(voipServer)
                                        .setPort(Integer.valueOf(voipPort))
                                        .setTcpTransport(false)
                                        .setUsername(voipUsername)
                                        .setPassword(voipPassword)
                                        .setRealm(realm)
                                        .setAuthenticationType("digest");
                            }

                            // The account is set first, and codec priorities are requested only
                            // after an account has been handed over.
                            SipServiceCommand.setAccount(this, mSipAccount);
                            SipServiceCommand.getCodecPriorities(this);
                        }
                    }
                }
            }

            if (action.equals(REMOVE_SIP_ACCOUNT_SERVICE)){
                // The runnable is posted to the main looper, so it can still run after this
                // IntentService finishes onHandleIntent and stops. That is why it uses the
                // application context.
                Handler handler=new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable(){
                    public void run(){
                        // Remove the account after a one second delay
                        if (SipRegistrationState.SIP_REGISTERED && CallState.SIP_STACK_STARTED) {
                            mSipAccount = SipServiceCommand.getAccount();
                            if (mSipAccount != null && !mSipAccount.toString().isEmpty()) {
                                String username = mSipAccount.getUsername();
                                String host = mSipAccount.getHost();
                                // The account id has the form "sip:<username>@<host>", built from
                                // the stored account's fields, and must match the id the account
                                // was registered under.
                                String accountId = "sip:" + username + "@" + host;
                                SipServiceCommand.removeAccount(getApplicationContext(), accountId);
                                SipRegistrationState.SIP_REGISTERED = false;
                            }
                            // The backend unregister runs whenever both flags were set and a user
                            // is logged in, even if no stored account was found to remove.
                            if (LoginManager.getmInstance().getMagisUser() != null)
                                new SipAccountUnregisterTask().execute();
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Reads the current user's token off the main thread and passes it to unregisterSipUser. The
     * token is also kept in the service's token field.
     */
    public class SipAccountUnregisterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            token = LoginManager.getmInstance().getMagisUser().getToken();
            unregisterSipUser(token);
            return null;
        }
    }

    /**
     * Retrofit's enqueue sends the request asynchronously and delivers the result to the callback.
     * The response body is not read.
     */
    private void unregisterSipUser(String token) {
        postServiceApi.getUrlService().unregisterSipFromProvider(
                token)
                .enqueue(new Callback<SmsResponse>() {
                    @Override
                    public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                        if (response.isSuccessful()) {

                        }
                    }

                    @Override
                    public void onFailure(Call<SmsResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * Scans every running service reported by ActivityManager, since Integer.MAX_VALUE requests no
     * limit. It returns true on the first one whose package name equals the fixed string.
     */
    private boolean checkForNetworkDiagnosticService () {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.samsung.android.networkdiagnostic".equals(service.service.getPackageName())) {
                isCorrectService = true;
                break;
            }
        }
        return isCorrectService;
    }
}
