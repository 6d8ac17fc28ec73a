/*
 * Checks where the launcher activity sends the user for each start state. A brand-new install goes
 * to registration. An unreachable server shows a retry view first. A user with a number goes home,
 * a user whose privacy asks for a PIN goes to the PIN screen, and a user not yet let home goes to
 * the preparing screen. Each test builds state against the test backend, launches
 * AuthRouterActivity with the app's launch intent, and waits for the next started activity.
 * logInWithTrialNumber sets up the signed-in state the later tests change one field at a time.
 */
package com.welsafen.magis.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.rest.UrlService;
import com.welsafen.magis.rest.model.response.LoginResponse;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.rest.model.response.SubscriptionResponse;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthRouterActivityTest {

    private static final String PHONE = "+491701234567";
    /**
     * The registration screen is compared by class name as a string, so this test does not depend
     * on that class being referenced here.
     */
    private static final String REGISTRATION = "com.welsafen.magis.ui.new_screens.MainRegistrationActivity";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void firstStartFetchesTheContextReportsTheDeviceOnceAndGoesToRegistration() {
        Intent next = launchAndAwaitNextScreen();

        assertEquals(REGISTRATION, next.getComponent().getClassName());
        // The context fetch on first start must leave a non-empty app context id.
        assertNotEquals("", AppConstants.APP_CONTEXT_ID);
        // Exactly one device report after the first start. The second start below must leave the
        // count at one.
        assertEquals(1, backend.getBackend().getDeviceReports().size());

        // A second start routes the same way without a second report.
        assertEquals(REGISTRATION, launchAndAwaitNextScreen().getComponent().getClassName());
        assertEquals(1, backend.getBackend().getDeviceReports().size());
    }

    @Test
    public void serverDownShowsRetryAndRetryRoutesOnOnceTheServerAnswers() throws IOException {
        // The real backend URL is kept so it can be restored before the retry.
        String serverUrl = AppConstants.BASE_URL_PRODUCTION;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it,
        // so requests to that URL fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstants.BASE_URL_PRODUCTION = "http://localhost:" + closed.getLocalPort() + "/";
        }
        Activity splash = launch().get();
        View retryLayout = splash.findViewById(R.id.retry_layout);
        // awaitValue keeps polling while the supplier returns null, so mapping "not visible" to
        // null waits until the retry layout shows.
        BackendRule.awaitValue(() -> retryLayout.getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, splash.findViewById(R.id.tv_loading).getVisibility());
        // While the server is down, no next screen may have been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The URL is restored before the retry click, so the retry reaches the working backend and
        // routes on.
        AppConstants.BASE_URL_PRODUCTION = serverUrl;
        splash.findViewById(R.id.retry_btn).performClick();

        assertEquals(REGISTRATION, awaitNextScreen().getComponent().getClassName());
        assertEquals(View.GONE, retryLayout.getVisibility());
    }

    @Test
    public void userWithANumberGetsTheTrialDaysFromTheServerAndGoesHome() throws IOException {
        String token = logInWithTrialNumber();
        // The server's own subscription answer is fetched first, to compare with what the router
        // stores in preferences.
        SubscriptionResponse subscription = MagisApplication.getRestClient().getUrlService()
                .checkSubscription(token).execute().body();

        Intent next = launchAndAwaitNextScreen();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mySharedPreferences", 0);
        assertTrue(subscription.getExpirationDaysLeft() > 0);
        // The router must copy the server's days left into "daysLeft", and the -1 default would
        // fail the check if nothing were stored. Together with the "trial" type and the subscribed
        // flag, this shows it read the subscription.
        assertEquals(subscription.getExpirationDaysLeft(), prefs.getInt("daysLeft", -1));
        assertEquals("trial", prefs.getString("subscriptionType", null));
        assertTrue(prefs.getBoolean("userSubscribed", false));
    }

    @Test
    public void userWhosePrivacyAsksForAPinGoesToThePinScreen() throws IOException {
        logInWithTrialNumber();
        // Saving the default "mid" security settings over the logged-in user is what sends the
        // router to the PIN screen.
        LoginManager.getmInstance().saveSecurityForUser("mid", MagisPrivacySettings.createDefaultMidSettingsObject());

        Intent next = launchAndAwaitNextScreen();

        assertEquals(LockValidatorActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void userNotYetAllowedHomeGoesToThePreparingScreen() throws IOException {
        logInWithTrialNumber();
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        // Only this flag is turned off on the otherwise home-ready user, and the change is saved
        // back.
        user.setUserAllowedToEnterHomeScreen(false);
        LoginManager.getmInstance().saveMagisUser(user);

        Intent next = launchAndAwaitNextScreen();

        assertEquals(PreparingHomeActivity.class.getName(), next.getComponent().getClassName());
        // The preparing screen is started with the "resume_state" action.
        assertEquals("resume_state", next.getAction());
    }

    /**
     * Signs up, takes a free trial number and logs in as the registration screens do, leaving a
     * verified user with a number who was let into the home screen before.
     */
    private String logInWithTrialNumber() throws IOException {
        UrlService api = MagisApplication.getRestClient().getUrlService();
        RegistrationResponse confirmed = backend.signUp(PHONE);
        // Takes the first number of the first country group the backend offers for DE.
        String number = api.getAvailableNumbersByCountryCode(confirmed.getToken(), "DE").execute().body()
                .getCountriesNumbers().get(0).getNumbers().get(0);
        assertTrue(api.purchaseNumberForUser(confirmed.getToken(), number, 0, "+49", 21, "DE", "", "DE")
                .execute().isSuccessful());
        LoginResponse login = api.sendLogin(PHONE, "", "push", "device-1", "ctx").execute().body();
        LoginManager loginManager = LoginManager.getmInstance();
        // The logged-in user id is stored first, then the login response is saved at the login
        // stage, so getMagisUser below returns this user.
        loginManager.persistLoggedUserId(login.getLoginUser().getId());
        loginManager.saveUserLoginData(login, UserManager.USER_LOGIN_STAGE);
        MagisUser user = loginManager.getMagisUser();
        user.setUserAllowedToEnterHomeScreen(true);
        loginManager.saveMagisUser(user);
        // The purchase must have given the stored user a phone, or the routing tests below would
        // not start from a user with a number.
        assertFalse(user.getMagisPhone() == null);
        return login.getToken();
    }

    /**
     * Uses the package manager's launch intent for this app, so the router starts as it does from
     * the launcher.
     */
    private static ActivityController<AuthRouterActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(AuthRouterActivity.class, launch).setup();
    }

    /**
     * Not private, so other test classes in this package can reuse this launch-and-wait helper.
     */
    static Intent launchAndAwaitNextScreen() {
        launch();
        return awaitNextScreen();
    }

    /**
     * Polls until Robolectric records a started activity, and consumes that intent from the
     * application shadow.
     */
    private static Intent awaitNextScreen() {
        return BackendRule.awaitValue(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

}
