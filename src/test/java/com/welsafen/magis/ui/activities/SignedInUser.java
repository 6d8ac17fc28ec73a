package com.welsafen.magis.ui.activities;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.rest.UrlService;
import com.welsafen.magis.rest.model.response.LoginResponse;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.user.UserManager;

import java.io.IOException;

/**
 * Signs a user up on the backend replacement and logs it in as the registration screens do,
 * optionally with a free trial number.
 */
final class SignedInUser {

    private SignedInUser() {
    }

    /** Signs up another user with a free trial number and returns that number. */
    static String otherUserNumber(BackendRule backend, String phone) throws IOException {
        UrlService api = MagisApplication.getRestClient().getUrlService();
        String token = backend.signUp(phone).getToken();
        return api.purchaseNumberForUser(token, freeNumber(api, token), 0, "+49", 21, "DE", "", "DE").execute().body()
                .getListOfVoip().get(0).getPhoneNumber().getPhonenumber();
    }

    private static String freeNumber(UrlService api, String token) throws IOException {
        return api.getAvailableNumbersByCountryCode(token, "DE").execute().body()
                .getCountriesNumbers().get(0).getNumbers().get(0);
    }

    static MagisUser logIn(BackendRule backend, String phone, boolean withNumber) throws IOException {
        UrlService api = MagisApplication.getRestClient().getUrlService();
        RegistrationResponse confirmed = backend.signUp(phone);
        if (withNumber) {
            api.purchaseNumberForUser(confirmed.getToken(), freeNumber(api, confirmed.getToken()), 0, "+49", 21, "DE", "", "DE")
                    .execute();
        }
        return logIn(phone, "", "device-1");
    }

    /** Logs the signed-up user in on the device with this id, as the login screen does. */
    static MagisUser logIn(String phone, String password, String deviceId) throws IOException {
        LoginResponse login = MagisApplication.getRestClient().getUrlService()
                .sendLogin(phone, password, "push", deviceId, "ctx").execute().body();
        LoginManager loginManager = LoginManager.getmInstance();
        loginManager.persistLoggedUserId(login.getLoginUser().getId());
        loginManager.saveUserLoginData(login, UserManager.USER_LOGIN_STAGE);
        return loginManager.getMagisUser();
    }
}
