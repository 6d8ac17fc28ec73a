/*
 * Exercises the dialer screen for a logged-in user with a line of their own, a second user with
 * another line, the country set to DE and a server balance of 5. open() waits until the dialer has
 * written the server's balance to default preferences, so the balance checks behind a call see a
 * stored value. Tests type numbers through the key grid or onKeyPressed, press start, and inspect
 * the activity intent that gets started, the toast, or the dialog shown instead. Contacts are
 * saved under the logged-in user's id, and the dialer resolves names against them, across number
 * formats and in the contacts tab and recent-calls list.
 */
package com.welsafen.magis.voice;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.service.CallFixtures;
import com.welsafen.magis.ui.activities.ContactDetailsActivity;
import com.welsafen.magis.ui.activities.SmsConversation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        CallFixtures.resetSip();
        // Two users with lines, the other phone's and this device's own; the balance below is set
        // for this device's number +491701111111.
        CallFixtures.userWithLine(backend, "+491702222222", CallFixtures.OTHER_LINE, false);
        CallFixtures.userWithLine(backend, "+491701111111", CallFixtures.MY_LINE, true);
        // Written to the app's mySharedPreferences file before any dialer opens.
        app.getSharedPreferences("mySharedPreferences", 0).edit().putString("Country_Name", "DE")
                .putBoolean("userSubscribed", true).apply();
        backend.getBackend().setBalance("+491701111111", 5);
        // Granted up front so that placing a call runs with the microphone permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the dialer once it has stored the server's balance. */
    private static DialerActivity open() {
        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
        // The balance arrives from the server after setup returns, so the test waits until the key
        // exists in default preferences.
        BackendRule.await(() -> PreferenceManager.getDefaultSharedPreferences(dialer).contains("user_balance_value"));
        return dialer;
    }

    private void saveContact(String name, String phone) {
        MagisContact contact = new MagisContact();
        // Saved under the logged-in user's id.
        contact.setUserId(LoginManager.getmInstance().getMagisUser().getId());
        contact.setDisplayName(name);
        contact.setPhoneNumber(phone);
        MagisContactRepository.getInstance(ContactDatabase.getInstance(app)).saveMagisContact(contact);
    }

    @Test
    public void aTypedNumberIsCalledWithItsContactsNameAndAnEmptyOneIsNot() {
        // Stored in international form with spaces; the typed national number 0301234567 must
        // still match it and bring the name Shop.
        saveContact("Shop", "+49 30 1234567");
        DialerActivity dialer = open();
        dialer.start.performClick();
        // Pressing start with nothing typed starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        List<String> keys = Arrays.asList(dialer.getResources().getStringArray(R.array.dialer_numbers));
        // Each digit is tapped by finding its label's index in the dialer_numbers array and
        // clicking the grid item at that position.
        for (char key : "03012345679".toCharArray()) {
            dialer.dialerGrid.findViewHolderForAdapterPosition(keys.indexOf(String.valueOf(key))).itemView.performClick();
        }
        // Removes the last digit, so 03012345679 becomes 0301234567.
        dialer.mImageRemoveText.performClick();
        dialer.mImageHide.performClick();
        assertEquals(View.GONE, dialer.dialerGrid.getVisibility());
        dialer.start.performClick();

        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(OutgoingCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("0301234567", call.getStringExtra("phone"));
        assertEquals("Shop", call.getStringExtra("name"));
    }

    @Test
    public void noCallStartsWithoutBalanceOrDuringAnotherCall() {
        DialerActivity dialer = open();
        // One digit, so the number is not empty and the in-progress check is what stops the call.
        dialer.onKeyPressed("5");
        // A static flag, so it keeps its value outside this activity; it is reset below before the
        // balance check.
        DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS = true;
        dialer.start.performClick();
        assertEquals(app.getString(R.string.call_in_progress), ShadowToast.getTextOfLatestToast());

        // A stored balance of 0.01 is expected to be refused with the balance_reached_zero alert.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_balance_value", "0.01").apply();
        DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS = false;
        dialer.start.performClick();
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.balance_reached_zero), alert.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCallToANumberThatIsNoContactShowsTheNumberInTheRecentCalls() {
        DialerActivity dialer = open();
        // An international number that matches no saved contact.
        for (char key : "0041445556677".toCharArray()) {
            dialer.onKeyPressed(String.valueOf(key));
        }
        dialer.start.performClick();
        // Building the outgoing call screen from the intent the dialer started is what makes the
        // call appear among the recent calls.
        Robolectric.buildActivity(OutgoingCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // A newly opened dialer reads the recent calls; with no contact matching, the first row
        // shows the number exactly as typed.
        ListView recent = open().findViewById(R.id.dialer_recent_calls);
        TextView row = recent.getAdapter().getView(0, null, recent).findViewById(android.R.id.text1);
        assertEquals("0041445556677", row.getText().toString());
    }

    @Test
    public void aContactTappedOpensItsDetailsWhoseCallAndMessageWork() {
        saveContact("Friend", "+491702222222");
        DialerActivity dialer = open();
        // The contacts list is on the second page of the view pager.
        dialer.tabsViewPager.setCurrentItem(1);
        shadowOf((ListView) dialer.findViewById(R.id.dialer_contacts)).performItemClick(0);

        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        ContactDetailsActivity activity = Robolectric.buildActivity(ContactDetailsActivity.class, details).setup().get();
        activity.findViewById(R.id.iv_detail_dial_contact).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(OutgoingCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("Friend", call.getStringExtra("name"));

        activity.findViewById(R.id.iv_detail_message_contact).performClick();
        Intent[] conversation = new Intent[1];
        // The lambda can only capture effectively final locals, so the intent is passed out
        // through a one-element array for the assertions below.
        BackendRule.await(() -> (conversation[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SmsConversation.class.getName(), conversation[0].getComponent().getClassName());
        // The contact's number is the other user's phone, set up with OTHER_LINE, and the
        // conversation opens with that line as sms_from.
        assertEquals(CallFixtures.OTHER_LINE, conversation[0].getStringExtra("sms_from"));
    }
}
