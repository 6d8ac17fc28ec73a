/*
 * Checks what LoginManager stores from a login response. Each login parses a fixed JSON with Gson
 * into LoginResponse, saves it at the login stage, clears the DAO session and reads user 42 back
 * from the database, so the assertions see only what was written to the tables. The voip array
 * goes into the template through String.format, so the tests can log in with one line or with
 * none.
 */
package com.welsafen.magis.user;

import android.app.Application;

import com.google.gson.Gson;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.MagisVoipConfiguration;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.model.response.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * The user id 42 here is the id logIn reads back; the trailing %s is replaced with the voip
     * array.
     */
    private static final String LOGIN_JSON = "{\"token\":\"tok\",\"registered\":true,\"phoneLinePrice\":4.5,"
            + "\"loginUser\":{\"id\":42,\"verified\":true,\"userPhoneNumber\":\"+15550001\"},"
            + "\"paymentModel\":{\"credit\":3,\"freeDays\":7},"
            + "\"wallpapersModel\":{\"defaultWallpaper\":\"http://localhost/w.png\"},\"voip\":%s}";
    private static final String VOIP_JSON = "[{\"phoneNumberId\":9,\"phoneNumber\":{\"phonenumber\":\"+15550002\","
            + "\"available\":true,\"voipConfigurationId\":5,\"voipConfiguration\":{\"username\":\"u\",\"password\":\"p\","
            + "\"server\":\"sip.local\",\"port\":\"5060\"},\"sipProvider\":{\"internationalPrefix\":\"00\"}}}]";

    private Application app;
    private LoginManager loginManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LoginManager.init(app);
        loginManager = LoginManager.getmInstance();
    }

    private MagisUser logIn(String voip) {
        LoginResponse response = new Gson().fromJson(String.format(LOGIN_JSON, voip), LoginResponse.class);
        // The user id is persisted before the login data is saved.
        loginManager.persistLoggedUserId(response.getLoginUser().getId());
        loginManager.saveUserLoginData(response, UserManager.USER_LOGIN_STAGE);
        // Read back from the tables, not from the objects in memory.
        DaoManager.getmInstance().getDaoSession(app).clear();
        // Fetched by the id from the JSON; a user stored under any other id would come back as
        // something else.
        return UserRepository.getInstance(UserDatabase.getInstance(app)).getUser(42);
    }

    @Test
    public void loginStoresTheUserWithPhonePrivacyAndWallpaper() {
        MagisUser user = logIn(VOIP_JSON);

        assertEquals("tok", user.getToken());
        assertEquals(7, user.getFreeDays());
        assertEquals("+15550002", user.getMagisPhone().getVoipPhoneNumber());
        MagisVoipConfiguration configuration = user.getMagisPhone().getMagisVoipConfiguration();
        assertEquals("5060", configuration.getVoipPort());
        // The realm, the low security level and the absent PIN do not appear in the JSON, so these
        // values come from the code that saves the login.
        assertEquals("asterisk", configuration.getVoipRealm());
        assertEquals("low", user.getUserPrivacy().getSecurityLevel());
        assertFalse(user.getUserPrivacy().getMagisPrivacySettings().getHasPin());
        assertEquals("http://localhost/w.png", user.getUserWallpaper().getDefaultWallpaper());
        assertEquals("sip:u@sip.local", loginManager.getAccountId());
    }

    @Test
    public void loginWithoutLinesDeletesThePhone() {
        logIn(VOIP_JSON);

        // A second login for the same user with an empty voip array.
        MagisUser user = logIn("[]");

        assertNull(user.getMagisPhone());
        assertEquals("", loginManager.getAccountId());
    }
}
