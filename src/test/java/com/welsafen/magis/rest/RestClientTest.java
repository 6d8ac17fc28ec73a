/*
 * Checks the REST client against the in-process backend: signing up, setting a password with
 * registerAfterConfirm and then logging in with it, and reading login errors from the server's
 * reply. Each test starts from a fresh backend provided by the rule.
 */
package com.welsafen.magis.rest;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.rest.model.response.LoginResponse;
import com.welsafen.magis.rest.model.response.RegistrationResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private static final String PHONE = "+491702222222";

    /**
     * The rule starts the backend on a free port before each test and points the app's base URL at
     * it, so each test starts from the backend's data file.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void registerAfterConfirmSetsThePasswordToLogInWith() throws IOException {
        UrlService api = MagisApplication.getRestClient().getUrlService();
        RegistrationResponse confirmed = backend.signUp(PHONE);
        // After call verification and confirmation the user exists but is not yet registered,
        // because no password is set.
        assertFalse(confirmed.isRegistered());

        RegistrationResponse registered = api.registerAfterConfirm(confirmed.getToken(), "ANDROID", "device-1",
                "me@example.org", "secret1", "push", "").execute().body();
        // Logs in from a different device id, so the login depends on the phone and password
        // alone.
        Response<LoginResponse> login = api.sendLogin(PHONE, "secret1", "push", "device-2", "ctx").execute();

        assertTrue(registered.isRegistered());
        assertEquals(200, login.code());
        // The login returns the same user id the confirmation created.
        assertEquals(confirmed.getRegisterUser().getId(), login.body().getLoginUser().getId());
        assertEquals(PHONE, login.body().getLoginUser().getUserPhoneNumber());
    }

    @Test
    public void loginFailuresGiveTheServersTextThroughApiErrorParser() throws IOException {
        UrlService api = MagisApplication.getRestClient().getUrlService();
        String token = backend.signUp(PHONE).getToken();
        // The result is ignored; the call only sets the password "secret1" that the failing logins
        // are checked against.
        api.registerAfterConfirm(token, "ANDROID", "device-1", "", "secret1", "push", "").execute();

        Response<LoginResponse> wrongPassword = api.sendLogin(PHONE, "secret2", "push", "device-1", "ctx").execute();
        // A number that never signed up at the backend.
        Response<LoginResponse> unknownUser = api.sendLogin("+491709999999", "secret1", "push", "device-1", "ctx").execute();

        assertFalse(wrongPassword.isSuccessful());
        // parseError reads the message out of the failed reply's error body, so each failure
        // brings the server's own text.
        assertEquals("Invalid password!", ApiErrorParser.parseError(wrongPassword).getMessage());
        assertEquals("User not found", ApiErrorParser.parseError(unknownUser).getMessage());
    }
}
