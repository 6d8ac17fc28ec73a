/*
 * Robolectric tests of the profile screen, run against the backend replacement. Each test logs a
 * user in through SignedInUser or CallFixtures and opens UserProfileActivity with open(). It then
 * taps rows and checks the texts shown, the dialogs and fragments opened, the activities and
 * services started, and the server state. Screens started after a background reply are awaited
 * with awaitNextScreen, because getNextStartedActivity returns null until that start has happened.
 */
package com.welsafen.magis.ui.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.payment.activity.PaymentActivityWithLine;
import com.welsafen.magis.payment.activity.TopupYourCreditActivity;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.service.CallFixtures;
import com.welsafen.magis.service.KeepAliveService;
import com.welsafen.magis.service.SipAccountRegistrationService;

import net.gotev.sipservice.SipServiceCommand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private static final String PHONE = "+491704445566";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * JUnit builds a new test instance for each method, so each test reads the application of its
     * own Robolectric run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates, starts and resumes the screen through setup() and returns the activity.
     */
    private UserProfileActivity open() {
        return Robolectric.buildActivity(UserProfileActivity.class).setup().get();
    }

    private static String text(UserProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns. The lambda therefore keeps what it
     * polled in a one-slot array instead of calling it again after the wait.
     */
    private Intent awaitNextScreen() {
        Intent[] next = new Intent[1];
        BackendRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void showsTheLoginPhoneAndTheNumber() throws IOException {
        MagisUser user = SignedInUser.logIn(backend, PHONE, true);
        UserProfileActivity activity = open();

        // The name row shows the login phone, and the phone row shows the stored VoIP number.
        assertEquals(PHONE, text(activity, R.id.tv_user_name));
        assertEquals(user.getMagisPhone().getVoipPhoneNumber(), text(activity, R.id.tv_user_phone));
        // the edit-name icon with no selection started
        activity.findViewById(R.id.iv_edit_user_name).performClick();
        assertEquals(PHONE, text(activity, R.id.tv_user_name));
    }

    @Test
    public void withoutANumberTheGetNumberLinkOpensTheCountryChooser() throws IOException {
        SignedInUser.logIn(backend, PHONE, false);
        UserProfileActivity activity = open();
        // Without a number, the phone row reads get_number and acts as a link.
        assertEquals(activity.getString(R.string.get_number), text(activity, R.id.tv_user_phone));
        // offline, the link says so and can be tapped again
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.tv_user_phone).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The refused tap shows no_internet and leaves the link enabled, so it can be tapped
        // again.
        assertTrue(activity.findViewById(R.id.tv_user_phone).isEnabled());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        activity.findViewById(R.id.tv_user_phone).performClick();
        // Pending fragment transactions are run so the chooser can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();

        assertNotNull(activity.getFragmentManager().findFragmentByTag(BaseActivity2.CHOOSE_COUNTRY_FRAGMENT));
        // Billing is off without a number.
        assertTrue(!activity.findViewById(R.id.billing_and_payment).isEnabled());
    }

    @Test
    public void signOutLogsOutOnTheServerStopsTheSocketAndClearsTheUser() throws IOException {
        // The token is kept to show later that the server no longer accepts it.
        String token = SignedInUser.logIn(backend, PHONE, true).getToken();
        UserProfileActivity activity = open();

        activity.findViewById(R.id.sign_out_layout).performClick();
        // The positive button of the confirmation dialog starts the sign-out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendRule.await(activity::isFinishing);

        assertNull(LoginManager.getmInstance().getMagisUser());
        // After logout, a balance call with the old token answers 401.
        assertEquals(401, MagisApplication.getRestClient().getUrlService().checkUserBalance(token).execute().code());
        boolean socketStopped = false;
        // Drains every service intent started so far. One of them must stop the socket of
        // KeepAliveService, and none may go to SipAccountRegistrationService.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            socketStopped |= KeepAliveService.class.getName().equals(service.getComponent().getClassName())
                    && "com.welsafen.magis.datingphone.service.action.STOP_SOCKET".equals(service.getAction());
            // No SIP account was registered: no removal is sent.
            assertNotEquals(SipAccountRegistrationService.class.getName(), service.getComponent().getClassName());
        }
        assertTrue(socketStopped);
        // Sign-out ends on PowerOffActivity with the close_app action.
        Intent powerOff = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerOffActivity.class.getName(), powerOff.getComponent().getClassName());
        assertEquals("close_app", powerOff.getAction());
    }

    @Test
    public void signOutRemovesARegisteredSipAccountAndTellsTheServer() throws IOException {
        // SIP state is reset and a user with a line is created. The registration service is then
        // started and run, so an account exists before sign-out.
        CallFixtures.resetSip();
        String token = CallFixtures.userWithLine(backend, PHONE, CallFixtures.MY_LINE, true);
        app.startService(new Intent(app, SipAccountRegistrationService.class).setAction(SipAccountRegistrationService.ADD_SIP_ACCOUNT_SERVICE));
        CallFixtures.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SipServiceCommand.getAccount());
        UserProfileActivity activity = open();

        activity.findViewById(R.id.sign_out_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendRule.await(activity::isFinishing);
        CallFixtures.runStartedServices();
        // Services started by sign-out are run, and the main looper is advanced one second so its
        // delayed work also runs before the account is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The SIP account is gone, and the server rejects the old token.
        assertNull(SipServiceCommand.getAccount());
        assertEquals(401, MagisApplication.getRestClient().getUrlService().checkUserBalance(token).execute().code());
    }

    @Test
    public void backupAsksForAPasswordFirstWhenTheUserHasNone() throws IOException {
        SignedInUser.logIn(backend, PHONE, true);
        UserProfileActivity activity = open();

        activity.findViewById(R.id.backup_restore).performClick();
        // With no password yet, backup opens a password dialog instead of starting a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("secret1");
        // Setting secret1 and pressing start registers the password. The backup screen follows
        // once the server replies, and the user is then authenticated.
        dialog.findViewById(R.id.btn_start).performClick();

        assertEquals(BackupAndRestoreActivity.class.getName(), awaitNextScreen().getComponent().getClassName());
        assertTrue(LoginManager.getmInstance().getMagisUser().getIsAuthenticated());
    }

    @Test
    public void billingWithoutALineReadsTheBalanceFromTheServer() throws IOException {
        SignedInUser.logIn(backend, PHONE, true);
        UserProfileActivity activity = open();
        activity.findViewById(R.id.billing_and_payment).performClick();
        // With a line stored on the user, billing opens the paid-line payment screen at once.
        assertEquals(PaymentActivityWithLine.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The line is gone from the stored user (a later login had none): the server's balance decides.
        DaoManager.getmInstance().getDaoSession(app).getMagisPhoneDao().deleteAll();
        // The session cache is cleared as well, so the next read does not return the deleted phone
        // row from memory.
        DaoManager.getmInstance().getDaoSession(app).clear();
        // Without a line, a positive balance (here 2.5) leads to the top-up screen once the server
        // answers.
        backend.getBackend().setBalance(PHONE, 2.5);
        activity.findViewById(R.id.billing_and_payment).performClick();
        assertEquals(TopupYourCreditActivity.class.getName(), awaitNextScreen().getComponent().getClassName());

        // A zero balance leads to the country chooser instead.
        backend.getBackend().setBalance(PHONE, 0);
        activity.findViewById(R.id.billing_and_payment).performClick();
        BackendRule.await(() -> activity.getFragmentManager().findFragmentByTag(BaseActivity2.CHOOSE_COUNTRY_FRAGMENT) != null);
    }
}
