/*
 * Registers the user with a password after confirmation and reports the result. sendRegister
 * checks connectivity first; when offline it fails at once with a null error and shows a toast.
 * When online it enqueues the register call. On a 2xx response it logs analytics events tagged by
 * the fromWhere source, saves the returned login data as register-finished, calls the listener and
 * shows a toast. A non-2xx response is parsed into an ApiError, while a transport failure passes
 * null.
 */
package com.welsafen.magis.rest.service;

import android.os.Bundle;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.ApiError;
import com.welsafen.magis.rest.ApiErrorParser;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.ui.activities.SmsActivity;
import com.welsafen.magis.ui.new_screens.ChooseCountryActivity;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.NetworkUtils;
import com.welsafen.magis.voice.DialerActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationService extends BaseService {

    /**
     * onRegistrationFailure receives null when offline or on a transport failure, and a parsed
     * ApiError for a non-2xx response.
     */
    public interface RegistrationListener{
        void onRegistrationFailure(ApiError apiError);
        void onRegistrationSuccess();
    }

    private RegistrationListener registrationListener;

    public void setRegistrationListener(RegistrationListener listener){
        this.registrationListener = listener;
    }

    /**
     * fromWhere must not be null, because equalsIgnoreCase and equals are called on it. email may
     * be null, and then the "Email" event is skipped.
     */
    public void sendRegister(String token, String platform, final String deviceId, final String email, String password,
                             String pushToken, final String fromWhere, String invitationId) {
        if (NetworkUtils.isOnline(context)) {
            postServiceApi.getUrlService().registerAfterConfirm(token,platform, deviceId, email, password, pushToken, invitationId)
                    .enqueue(new Callback<RegistrationResponse>() {
                        @Override
                        public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                            if(response.isSuccessful()){
                                Map<String, Object> eventValues = new HashMap<>();
                                AppsFlyerLib.getInstance().trackEvent(context, "Registered with password", eventValues);
                                AppsFlyerLib.getInstance().trackEvent(context, "Total Registered", eventValues);
                                Bundle bd = new Bundle();
                                // The id is read from the user held before this response's login
                                // data is saved.
                                bd.putString("user_id", String.valueOf(LoginManager.getmInstance().getMagisUser().getId()));
                                logger.logEvent("Registered with password", bd);
                                logger.logEvent("Total Registered", bd);
                                // Activity sources are matched by simple class name, ignoring
                                // case, while "Backup" and "Privacy" must match exactly. For
                                // example, "smsactivity" matches SmsActivity, but "backup" logs no
                                // source event.
                                if (fromWhere.equalsIgnoreCase(DialerActivity.class.getSimpleName())) {
                                    AppsFlyerLib.getInstance().trackEvent(context, "Password via Dialer", eventValues);
                                } else if (fromWhere.equalsIgnoreCase(SmsActivity.class.getSimpleName())) {
                                    AppsFlyerLib.getInstance().trackEvent(context, "Password via Sms", eventValues);
                                } else if (fromWhere.equalsIgnoreCase(ChooseCountryActivity.class.getSimpleName())) {
                                    AppsFlyerLib.getInstance().trackEvent(context, "Password via enrollment", eventValues);
                                } else if (fromWhere.equals("Backup")) {
                                    AppsFlyerLib.getInstance().trackEvent(context, "Password via Backup", eventValues);
                                }else if (fromWhere.equals("Privacy")) {
                                    AppsFlyerLib.getInstance().trackEvent(context, "Password via Privacy", eventValues);
                                }
                                // The "Email" event is logged only when an e-mail was given.
                                if (email != null && !email.isEmpty()) {
                                    AppsFlyerLib.getInstance().trackEvent(context, "Email", eventValues);
                                }

                                // The login data is saved before the listener is called, so the
                                // listener already sees the registered state.
                                LoginManager.getmInstance().saveUserLoginData(response.body(), UserManager.USER_REGISTER_FINISHED);
                                if(registrationListener != null){
                                    registrationListener.onRegistrationSuccess();
                                }
                                Toast.makeText(context, context.getResources().getString(R.string.registered_now), Toast.LENGTH_SHORT).show();
                            } else{
                                // The error comes from the non-2xx response and goes to the
                                // listener with no toast.
                                ApiError apiError = ApiErrorParser.parseError(response);
                                if(registrationListener != null){
                                    registrationListener.onRegistrationFailure(apiError);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                            if(registrationListener != null){
                                registrationListener.onRegistrationFailure(null);
                            }
                            // The listener is called before the toast, with null because there is
                            // no server error to parse.
                            Toast.makeText(context, "onFailure: register", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else{
            if(registrationListener != null){
                registrationListener.onRegistrationFailure(null);
            }
            Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }
}
