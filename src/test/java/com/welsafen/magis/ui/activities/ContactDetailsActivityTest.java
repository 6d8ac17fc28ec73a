/*
 * Robolectric tests for the contact details screen, which receives its contact as a sticky
 * EventBus event and stores the balance it gets from the backend replacement. Setup logs in a
 * user, stores DE as the country, allows calls with a subscription and a balance of 5, and grants
 * audio recording. The tests cover three actions. Messaging opens a new conversation addressed to
 * the number the server knows, or to the contact's own number put in international form. Calling
 * is refused without a subscription or with too small a balance. Deleting, after confirmation,
 * removes the stored contact and clears its name from the call log.
 */
package com.welsafen.magis.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.magis.data.CallLog;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.CallLogRepository;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.local.CallLogDatabase;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.voice.OutgoingCallActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsActivityTest {

    private static final String PHONE = "+491703334455";

    @Rule
    public BackendRule backend = new BackendRule();

    private Application app;
    private MagisUser user;
    /**
     * Kept in a field so the delete test can recreate the screen that open() built.
     */
    private ActivityController<ContactDetailsActivity> controller;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        user = SignedInUser.logIn(backend, PHONE, true);
        // The country setting is used to put local numbers into international form; the test below
        // expects 030 1234567 to become +49301234567.
        app.getSharedPreferences("mySharedPreferences", 0).edit().putString("Country_Name", "DE").apply();
        // By default calls are allowed: subscribed, with a balance of 5.
        allow(true, 5);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The subscription the launch found and the balance the server grants. */
    private void allow(boolean subscribed, double balance) {
        // The subscription flag lives in shared preferences, while the balance is set on the
        // backend replacement; the screen reads each from its own place.
        app.getSharedPreferences("mySharedPreferences", 0).edit().putBoolean("userSubscribed", subscribed).apply();
        backend.getBackend().setBalance(PHONE, balance);
    }

    private static MagisContact contact(String name, String phone) {
        MagisContact contact = new MagisContact();
        contact.setDisplayName(name);
        contact.setPhoneNumber(phone);
        return contact;
    }

    /** Opens the details of the contact once the screen has stored the server's balance. */
    private ContactDetailsActivity open(MagisContact contact) {
        // The contact is posted as a sticky event before the activity is built, so the screen can
        // pick it up on creation.
        EventBus.getDefault().postSticky(contact);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Removing the stored balance first makes the wait below see the value fetched by this
        // launch, not one left over from an earlier open() in the same test.
        prefs.edit().remove("user_balance_value").apply();
        controller = Robolectric.buildActivity(ContactDetailsActivity.class).setup();
        BackendRule.await(() -> prefs.contains("user_balance_value"));
        return controller.get();
    }

    private Intent awaitNextScreen() {
        // A one-element array lets the lambda hand back the intent it read, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the first non-null value is
        // kept rather than read a second time.
        BackendRule.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void messageGoesToTheNumberTheServerHasForTheContact() throws IOException {
        // Registers the number as another user on the backend and returns the number the server
        // keeps for that user; the assertions expect the message to go there.
        String friendNumber = SignedInUser.otherUserNumber(backend, "+491709990000");
        ContactDetailsActivity activity = open(contact("Friend", "+491709990000"));
        assertEquals("Friend", ((TextView) activity.findViewById(R.id.tv_detail_contact_name)).getText().toString());

        activity.findViewById(R.id.iv_detail_message_contact).performClick();

        Intent conversation = awaitNextScreen();
        assertEquals(SmsConversation.class.getName(), conversation.getComponent().getClassName());
        // sms_from carries the contact's server number and sms_to the signed-in user's own phone.
        assertEquals(friendNumber, conversation.getStringExtra("sms_from"));
        assertEquals(PHONE, conversation.getStringExtra("sms_to"));
        assertEquals(user.getId(), conversation.getLongExtra("target_user_id", -1));
        assertTrue(conversation.getBooleanExtra("new_sms", false));
        // A new conversation shows no messages.
        SmsConversation screen = Robolectric.buildActivity(SmsConversation.class, conversation).setup().get();
        assertEquals(0, ((ListView) screen.findViewById(R.id.conversation_list)).getAdapter().getCount());
    }

    @Test
    public void aContactTheServerDoesNotKnowGetsItsOwnNumberInInternationalForm() {
        // The backend does not know this number, so the conversation uses the contact's number
        // converted with the DE country setting.
        open(contact("Shop", "030 1234567")).findViewById(R.id.iv_detail_message_contact).performClick();

        assertEquals("+49301234567", awaitNextScreen().getStringExtra("sms_from"));
    }

    @Test
    public void callOpensTheCallScreenOnlyWhenSubscribedAndWithBalance() {
        open(contact("Friend", "+491709990000")).findViewById(R.id.iv_detail_dial_contact).performClick();
        // The call screen is started in the click itself, so no wait is needed, unlike for
        // messages.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(OutgoingCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+491709990000", call.getStringExtra("phone"));

        // Without a subscription the click shows the not_subscribed toast and starts nothing.
        allow(false, 5);
        open(contact("Friend", "+491709990000")).findViewById(R.id.iv_detail_dial_contact).performClick();
        assertEquals(app.getString(R.string.not_subscribed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a subscription but a balance of only 0.01, the click shows the balance_reached_zero
        // alert and starts nothing.
        allow(true, 0.01);
        open(contact("Friend", "+491709990000")).findViewById(R.id.iv_detail_dial_contact).performClick();
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.balance_reached_zero), alert.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesTheContactAfterConfirming() {
        MagisContact contact = contact("Friend", "+491709990000");
        // The stored contact and its call log entry both belong to the signed-in user, so the
        // delete can find them.
        contact.setUserId(user.getId());
        MagisContactRepository contacts = MagisContactRepository.getInstance(ContactDatabase.getInstance(app));
        contacts.saveMagisContact(contact);
        CallLog log = new CallLog();
        log.setToUserId((int) user.getId());
        log.setCallNumber("+491709990000");
        log.setCallerName("Friend");
        CallLogRepository callLogs = CallLogRepository.getInstance(CallLogDatabase.getInstance(app));
        // A call log entry for the same number and name, used to check what delete does to
        // existing logs.
        callLogs.saveCallLog(log);
        open(contact);
        // the screen is made again, as on a rotation
        ContactDetailsActivity activity = controller.recreate().get();

        // Deleting is a menu action, and it first asks for confirmation in an alert.
        shadowOf(activity).clickMenuItem(R.id.action_delete_contact);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the confirmation before the stores are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(contacts.getMagisContact("+491709990000"));
        // The call log entry stays, but its caller name is cleared.
        assertNull(callLogs.getCallLogs(user.getId()).get(0).getCallerName());
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
