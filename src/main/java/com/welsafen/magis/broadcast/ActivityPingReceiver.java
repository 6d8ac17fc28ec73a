/*
 * Sends an activity ping to the backend each time this receiver fires, but only while LoginManager
 * holds a logged-in user, whose token is passed along. The request is queued asynchronously
 * through the shared RestClient. Its outcome, whether success, HTTP error or transport failure, is
 * only written to the log.
 */
package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.response.SmsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityPingReceiver extends BroadcastReceiver {
    private String token;
    private RestClient postServiceApi;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ALARMMM", "send API");
        // The client is fetched on every broadcast because sendWakeupToBE reads this field and
        // would fail if it were still null.
        postServiceApi = MagisApplication.getRestClient();
        if (LoginManager.getmInstance().getMagisUser() != null) {
            token = LoginManager.getmInstance().getMagisUser().getToken();
            sendWakeupToBE(token);
        }
    }

    /**
     * Precondition: postServiceApi must already be assigned, which onReceive does before calling
     * this. enqueue returns at once and the callback runs later.
     */
    public void sendWakeupToBE(String token) {
        postServiceApi.getUrlService().sendActivityPing(token)
                .enqueue(new Callback<SmsResponse>() {
                    @Override
                    public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                        if (response.isSuccessful()) {
                            Log.d("ACTIVE_WAKEUP", "SEND");
                        } else {
                            Log.d("SERVER_ERROR", "" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<SmsResponse> call, Throwable t) {
                        Log.d("SERVER_FAILURE", "" + t.getMessage());
                    }
                });

    }
}
