/*
 * Reads every phone entry from the device's contacts provider once READ_CONTACTS is held. Each
 * number not already stored for the signed-in user is saved through MagisContactRepository. The
 * permission flow from BasePermissionActivity starts in onCreate. Its callbacks either show the
 * imported count and post a sticky ContactsImported event, or show the denied message. The import
 * runs synchronously inside the granted callback.
 */
package com.welsafen.magis.ui.activities;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Importing the phone's contacts into the app, opened from the profile: each number of the
 * device's contacts that the user has not saved yet becomes one of the user's contacts. Shows how
 * many came in, and tells the dialer so.
 */
public class ImportContactsActivity extends BasePermissionActivity {

    private static final int REQUEST_READ_CONTACTS = 6;
    private static final String[] PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL};

    private TextView mMessage;

    /** Handed to the dialer as a sticky event: how many contacts the last import added. */
    public static class ContactsImported {

        /**
         * A fixed count; because the event is posted sticky, a subscriber that registers later
         * still receives the last import's value.
         */
        private final int mCount;

        ContactsImported(int count) {
            mCount = count;
        }

        public int getCount() {
            return mCount;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_import_contacts_success);
        setTitle(R.string.import_contacts);
        mMessage = findViewById(R.id.view_import_contacts_success);
        // The same string serves as the rationale and as the denied message.
        checkPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS,
                R.string.import_contacts_denied);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        int count = importContacts();
        mMessage.setText(getResources().getQuantityString(R.plurals.contacts_imported, count, count));
        // Posted sticky so the dialer receives it even if it is not listening yet; a count of zero
        // is posted too.
        EventBus.getDefault().postSticky(new ContactsImported(count));
    }

    @Override
    public void onPermissionNotGranted(int requestCode) {
        mMessage.setText(R.string.import_contacts_denied);
    }

    private int importContacts() {
        long userId = LoginManager.getmInstance().getMagisUser().getId();
        MagisContactRepository repository = MagisContactRepository.getInstance(ContactDatabase.getInstance(this));
        // With no selection, every phone number of every contact comes back, one row per number.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = 0;
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                // Columns follow PROJECTION, so 1 is the number. A number already saved for this
                // user is skipped, so running the import again adds only new numbers.
                if (number == null || repository.getMagisContact(userId, number) != null) {
                    continue;
                }
                MagisContact contact = new MagisContact();
                contact.setUserId(userId);
                // A contact without a display name is saved under its number.
                contact.setDisplayName(cursor.getString(0) != null ? cursor.getString(0) : number);
                contact.setPhoneNumber(number);
                // Turns the type and its custom label into readable text; a custom type labelled
                // Gym gives Gym.
                contact.setType(Phone.getTypeLabel(getResources(), cursor.getInt(2), cursor.getString(3)).toString());
                repository.saveMagisContact(contact);
                count++;
            }
        } finally {
            // Closed in finally, so a failing save still releases the cursor.
            cursor.close();
        }
        return count;
    }
}
