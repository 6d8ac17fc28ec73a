/*
 * Drives the registration screens end to end under Robolectric, standing in for the user and the
 * device. Each test goes through start(), which follows the launch activity's intent into
 * MainRegistrationActivity and sets the controller and activity fields that screen() and later
 * steps read, so start() must run first. The helpers build on one another: requestCall and
 * requestCallForExistingNumber call start(), waitOutTheCall calls requestCall, and askForSms calls
 * waitOutTheCall. Every wait goes through BackendRule.awaitValue with a lambda that returns null
 * until the expected fragment, toast, intent or dialog is there. Calls, SMS and mails the server
 * sends pile up in the rule's outbox, and last() asserts the kind of the newest entry.
 */
package com.welsafen.magis.ui.new_screens;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.ui.activities.AuthRouterActivity;
import com.welsafen.magis.ui.activities.PreparingHomeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-up, verification and login jobs, run from MainRegistrationActivity as the splash screen
 * opens it, against the backend replacement; the test plays the user and the device that receives
 * the server's calls and SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRegistrationActivityTest {

    /**
     * The national part, with no prefix: with no country picked the tests expect PHONE (+49), and
     * with FR picked they expect +33 in front of it.
     */
    private static final String NUMBER = "1701234567";
    private static final String PHONE = "+49" + NUMBER;
    /**
     * Used both to sign up and to log in successfully; the wrong-password test types secret2,
     * which differs from it.
     */
    private static final String PASSWORD = "secret1";

    /**
     * A new rule instance per test; it supplies the backend whose outbox the assertions read, and
     * signUp for numbers that already exist.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private Application app;
    /**
     * Set by start(); screen() reads its fragment manager, so no screen lookup works before
     * start() has run.
     */
    private MainRegistrationActivity activity;
    private ActivityController<MainRegistrationActivity> controller;

    /** The update check reads the store's web page on every resume: it gets a closed port here. */
    @BeforeClass
    public static void keepTheStorePageOffline() {
        // These are JVM-wide system properties, so they apply to every HTTPS connection the
        // class's tests open; restoreProxy clears them once all of the class's tests are done.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "9");
    }

    @AfterClass
    public static void restoreProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted again before each test, because Robolectric gives every test a fresh application
        // whose permissions start ungranted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void signUpByCallStoresTheVerifiedUserAndGoesOnToTheCountryScreen() {
        start();
        NewRegisterFragment register = screen(NewRegisterFragment.class);
        // Picks France by its position in the activity's own country list, so the spinner index
        // matches what the screen shows.
        register.spCountry.setSelection(activity.getCountryNameArray().indexOf("FR"));
        // The spinner reports its selection through a callback after setSelection returns, so the
        // test waits until the fragment holds FR; typing before then would send the number with
        // the default prefix.
        BackendRule.awaitValue(() -> "FR".equals(register.countryCodeFromSelection) ? true : null);
        register.number.setText(NUMBER);
        register.ready.performClick();
        screen(CallingRegisterFragment.class);
        // The server calls the number it was given, now prefixed with +33; the call's from is the
        // caller number the device has to see ringing.
        Backend.Sent call = last("call");
        assertEquals("+33" + NUMBER, call.to);

        // A ringing broadcast from the server's caller number is what finishes the verification
        // here, with no code typed.
        ring(call.from);

        assertEquals(ChooseCountryActivity.class.getName(), nextScreen().getComponent().getClassName());
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        assertEquals("+33" + NUMBER, user.getUserPhoneNumber());
        assertTrue(user.getVerified());
        // The registration screen finishes once it has handed over to the country screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTypedNumberStaysWhenTheUserLeavesAndComesBack() {
        start();
        NewRegisterFragment register = screen(NewRegisterFragment.class);
        register.number.setText(NUMBER);

        // A full pause, stop, start and resume round trip, as when the user switches apps and
        // returns; the typed text has to survive it.
        controller.pause().stop().start().resume();

        assertEquals(NUMBER, register.number.getText().toString());
    }

    @Test
    public void tooShortNumberIsRefusedOnTheSpot() {
        start();
        NewRegisterFragment register = screen(NewRegisterFragment.class);
        // Six digits are too few, so the number is refused before any request: the outbox stays
        // empty and the register fragment stays resumed.
        register.number.setText("170123");
        register.ready.performClick();

        assertEquals(app.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.getBackend().getOutbox().isEmpty());
        assertTrue(register.isResumed());
    }

    @Test
    public void noCallWithinTheCountdownOffersTryAgainWhereCallAgainAsksAgain() {
        RegisterTryAgainFragment tryAgain = waitOutTheCall();
        tryAgain.callAgain.performClick();

        screen(CallingRegisterFragment.class);
        // Two entries: the first call, which was never answered, and the one asked for through
        // callAgain.
        assertEquals(2, backend.getBackend().getOutbox().size());
        ring(last("call").from);
        assertEquals(ChooseCountryActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aSecondCallToANumberThatIsNotTheSimsAsksOnceToEditIt() {
        // Sets the SIM's own number to one that differs from the typed number, which is the case
        // the test expects to raise the edit prompt.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+4915199999999");
        waitOutTheCall().callAgain.performClick();
        screen(CallingRegisterFragment.class);

        // Advances the main looper's clock by five seconds so that delayed work due in that window
        // runs; exactly one dialog must have shown by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void codeReadFromTheSmsConfirms() {
        EnterSmsCodeFragment enterCode = askForSms();
        // Sent as Play services sends it, holding the retriever's permission.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // The message text is the SMS the server actually sent, taken from the outbox, so the
        // screen has to extract the code from the real wording.
        app.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(CommonStatusCodes.SUCCESS))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", last("sms").text));

        assertEquals(ChooseCountryActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The code the screen filled in from the broadcast must match the one parsed from the SMS
        // by smsCode().
        assertEquals(smsCode(), enterCode.smsCode.getText().toString());
        // No country was picked, so the stored number carries the +49 prefix.
        assertEquals(PHONE, LoginManager.getmInstance().getMagisUser().getUserPhoneNumber());
    }

    @Test
    public void typedSmsCodeConfirmsAfterAWrongOneIsRefusedWithTheServersMessage() {
        EnterSmsCodeFragment enterCode = askForSms();
        String code = smsCode();
        // A code that is surely wrong: if the real code is 0000 it types 1111, and otherwise it
        // types 0000.
        enterCode.smsCode.setText(code.equals("0000") ? "1111" : "0000");
        enterCode.start.performClick();
        // The refusal toast is compared with the server's own message text, not with a string
        // resource.
        BackendRule.awaitValue(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        enterCode.smsCode.setText(code);
        enterCode.start.performClick();

        assertEquals(ChooseCountryActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void existingNumberGoesToLoginWhereTheRightPasswordGoesOn() throws IOException {
        // The number already exists with a password and e-mail, so asking for the call has to lead
        // to the login screen instead of the calling screen.
        long userId = signUpWithPassword();
        NewLoginFragment login = requestCallForExistingNumber(R.string.user_already_exists);
        // An account with a password shows the password field; the verified-elsewhere test expects
        // it hidden.
        assertEquals(View.VISIBLE, login.passLayout.getVisibility());

        login.passwordLogin.setText(PASSWORD);
        login.btnLogin.performClick();

        Intent next = nextScreen();
        assertEquals(PreparingHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home_setup", next.getAction());
        // The logged-in user is the one signUpWithPassword registered, matched by its server id.
        assertEquals(userId, (long) LoginManager.getmInstance().getMagisUser().getId());
    }

    @Test
    public void wrongPasswordIsRefusedAndForgotPasswordSendsTheResetMail() throws IOException {
        signUpWithPassword();
        NewLoginFragment login = requestCallForExistingNumber(R.string.user_already_exists);
        login.passwordLogin.setText("secret2");
        login.btnLogin.performClick();
        awaitToast(R.string.invalid_credentials);
        // After the refusal the login button is enabled again, so the user can retry.
        assertTrue(login.btnLogin.isEnabled());

        login.forgotPass.performClick();

        awaitToast(R.string.forgot_pass_sent);
        // The reset mail goes to the address given in signUpWithPassword.
        assertEquals("me@example.org", last("mail").to);
    }

    @Test
    public void unknownNumberIsRefusedAsUserNotFound() {
        start();
        screen(NewRegisterFragment.class).login.performClick();
        NewLoginFragment login = screen(NewLoginFragment.class);
        // A number no test signed up, typed straight into the login form reached through the
        // register screen's login link.
        login.usernameLogin.setText("1709999999");
        login.passwordLogin.setText(PASSWORD);
        login.btnLogin.performClick();

        awaitToast(R.string.invalid_credentials);
    }

    @Test
    public void verifiedNumberOnAnotherDeviceIsOfferedANewCodeThatResendReaches() throws IOException {
        // Signed up but given no password, which the server answers with user_already_verified;
        // the login screen then hides the password field.
        backend.signUp(PHONE);
        NewLoginFragment login = requestCallForExistingNumber(R.string.user_already_verified);
        assertEquals(View.GONE, login.passLayout.getVisibility());
        login.btnLogin.performClick();

        // The dialog appears only after the login click is handled, so the test waits until any
        // latest dialog exists.
        Dialog dialog = BackendRule.awaitValue(() -> ShadowDialog.getLatestDialog());
        TextView message = dialog.findViewById(R.id.retry_verify_code_msg);
        // The message is built from two string resources with the full number between them, each
        // part separated by a single space.
        assertEquals(app.getString(R.string.retry_verify_msg) + " " + PHONE + " " + app.getString(R.string.part_two),
                message.getText().toString());
        // Records the outbox size before the resend, so the wait below detects the new entry
        // rather than older ones.
        int sent = backend.getBackend().getOutbox().size();
        dialog.findViewById(R.id.resend_verify_code).performClick();

        BackendRule.awaitValue(() -> backend.getBackend().getOutbox().size() > sent ? true : null);
        assertEquals(PHONE, last("sms").to);
    }

    /** Opens the registration screens as the splash screen does on a first start. */
    private void start() {
        // The package's launch intent carries the same action and category the system uses for a
        // first start, passed to the splash activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(AuthRouterActivity.class, launch).setup();
        // The intent the splash screen started is reused as it was, so MainRegistrationActivity
        // gets its extras exactly as in the app.
        Intent registration = nextScreen();
        controller = Robolectric.buildActivity(MainRegistrationActivity.class, registration).setup();
        activity = controller.get();
    }

    /** Types the number (the prefix is the country the server saw, DE) and asks for the call. */
    private void requestCall() {
        start();
        NewRegisterFragment register = screen(NewRegisterFragment.class);
        register.number.setText(NUMBER);
        register.ready.performClick();
        screen(CallingRegisterFragment.class);
    }

    /**
     * Like requestCall but for a number the server already knows: it expects the login screen, the
     * given toast resource as the latest toast, and the typed number carried into the login
     * username field.
     */
    private NewLoginFragment requestCallForExistingNumber(int toast) {
        start();
        NewRegisterFragment register = screen(NewRegisterFragment.class);
        register.number.setText(NUMBER);
        register.ready.performClick();
        NewLoginFragment login = screen(NewLoginFragment.class);
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
        assertEquals(NUMBER, login.usernameLogin.getText().toString());
        return login;
    }

    private RegisterTryAgainFragment waitOutTheCall() {
        requestCall();
        // Advances the main looper's clock by 41 seconds with no incoming call, which the tests
        // take as enough to run out the calling screen's countdown and bring up the try-again
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        return screen(RegisterTryAgainFragment.class);
    }

    private EnterSmsCodeFragment askForSms() {
        // Choosing the SMS on the try-again screen opens the code screen; the toast and the SMS
        // sent to the +49 number confirm the request reached the server.
        waitOutTheCall().sendSms.performClick();
        EnterSmsCodeFragment enterCode = screen(EnterSmsCodeFragment.class);
        awaitToast(R.string.sms_will_arrive);
        assertEquals(PHONE, last("sms").to);
        return enterCode;
    }

    /** Signs the number up on another device and gives it a password and e-mail. */
    private long signUpWithPassword() throws IOException {
        // The signUp token registers the account straight through the app's REST client with
        // Retrofit's synchronous execute, and the id of the registered user comes back.
        String token = backend.signUp(PHONE).getToken();
        return MagisApplication.getRestClient().getUrlService().registerAfterConfirm(token, "ANDROID", "device-1",
                "me@example.org", PASSWORD, "push", "").execute().body().getRegisterUser().getId();
    }

    private String smsCode() {
        // The code is taken as the next-to-last word of the SMS: for a text ending in the words
        // 1234 and ok it returns 1234.
        String[] words = last("sms").text.split(" ");
        return words[words.length - 2];
    }

    private <T extends Fragment> T screen(Class<T> type) {
        return type.cast(BackendRule.awaitValue(() -> {
            // Only a fragment in the container that has the wanted type and is already resumed
            // counts; during a replacement the lambda returns null and the wait goes on.
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(shown) && shown.isResumed() ? shown : null;
        }));
    }

    private Backend.Sent last(String kind) {
        List<Backend.Sent> outbox = backend.getBackend().getOutbox();
        // The newest entry; an empty outbox makes get(-1) throw, and an entry of another kind
        // fails the assertion below.
        Backend.Sent sent = outbox.get(outbox.size() - 1);
        assertEquals(kind, sent.kind);
        return sent;
    }

    /** The device's phone state broadcast for an incoming call. */
    private void ring(String from) {
        // Sent through the application, as the system's phone-state broadcast would arrive, with
        // state RINGING and the server's caller number.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, from));
    }

    private void awaitToast(int text) {
        BackendRule.awaitValue(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    private Intent nextScreen() {
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so
        // successive calls yield successive screens; it returns null until some activity has been
        // started.
        return BackendRule.awaitValue(() -> shadowOf(app).getNextStartedActivity());
    }

}
