/*
 * Walks a contact from creation in the dialer, through its details screen, to an edit, checking
 * that each screen hands the right data to the next. Screens are opened the way the app opens
 * them: a click records an intent on the application shadow, and openNextScreen builds the
 * activity from that intent. The dialer is paused and resumed after each save so that its contact
 * list is read again.
 */
package com.welsafen.magis.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.voice.DialerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewContactActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the most recent intent started from the application, which the shadow consumes, and
     * builds and sets up an AddNewContactActivity from it.
     */
    private AddNewContactActivity openNextScreen() {
        return Robolectric.buildActivity(AddNewContactActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static TextView field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void aContactAddedFromTheDialerIsEditedFromItsDetails() throws IOException {
        SignedInUser.logIn(backend, "+491705556677", false);
        ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class).setup();
        // The floating action button on the dialer starts the add-contact screen.
        dialer.get().findViewById(R.id.view_fab_button).performClick();
        AddNewContactActivity add = openNextScreen();
        field(add, R.id.et_contact_name).setText("Anna");
        // Saving with a name but no number must keep the screen open and put an error on the
        // number field.
        add.findViewById(R.id.btn_save_contact).performClick();
        assertFalse(add.isFinishing());
        assertNotNull(field(add, R.id.et_contact_number).getError());

        field(add, R.id.et_contact_number).setText("+491701234567");
        field(add, R.id.et_contact_email).setText("anna@example.com");
        add.findViewById(R.id.btn_save_contact).performClick();
        assertTrue(add.isFinishing());
        // Pausing and resuming the dialer makes it reload its contact list, so the saved contact
        // shows at position 0.
        dialer.pause().resume();
        ListView contacts = dialer.get().findViewById(R.id.dialer_contacts);
        shadowOf(contacts).performItemClick(0);
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("anna@example.com", field(details, R.id.tv_detail_contact_email).getText().toString());

        // The edit menu item on the details screen opens the add screen again, prefilled with the
        // stored contact.
        shadowOf(details).clickMenuItem(R.id.action_edit_contact);
        AddNewContactActivity edit = openNextScreen();
        assertEquals("+491701234567", field(edit, R.id.et_contact_number).getText().toString());
        field(edit, R.id.et_contact_name).setText("Anna Berg");
        edit.findViewById(R.id.btn_save_contact).performClick();
        dialer.pause().resume();
        // Still one entry after the edit, so saving the edit replaced the contact instead of
        // adding a second one.
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals("Anna Berg", ((MagisContact) contacts.getAdapter().getItem(0)).getDisplayName());
    }
}
