/*
 * Shows a five-field form for a contact and saves it through MagisContactRepository. If a sticky
 * MagisContact event was posted, onCreate takes it and the form edits that contact. Otherwise a
 * new contact is created at save time and owned by the logged-in user. Saving checks the number,
 * copies the trimmed fields into the contact, stores it and finishes with RESULT_OK.
 */
package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Adding a contact of the user, or editing the one handed over as a sticky MagisContact event.
 * A contact needs a phone number; without a name it goes by its number.
 */
public class AddNewContactActivity extends AppCompatActivity {

    private MagisContact mContact;
    private EditText mName;
    private EditText mPhoneNumber;
    private EditText mType;
    private EditText mEmail;
    private EditText mGeneral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_contact);
        mName = findViewById(R.id.et_contact_name);
        mPhoneNumber = findViewById(R.id.et_contact_number);
        mType = findViewById(R.id.et_contact_type);
        mEmail = findViewById(R.id.et_contact_email);
        mGeneral = findViewById(R.id.et_contact_general);
        // removeStickyEvent both reads and clears the event, so the next opening of this screen
        // starts in add mode unless a contact is posted again.
        mContact = EventBus.getDefault().removeStickyEvent(MagisContact.class);
        if (mContact != null) {
            setTitle(R.string.edit_contact);
            mName.setText(mContact.getDisplayName());
            mPhoneNumber.setText(mContact.getPhoneNumber());
            mType.setText(mContact.getType());
            mEmail.setText(mContact.getEmail());
            mGeneral.setText(mContact.getGeneral());
        } else {
            setTitle(R.string.add_contact);
        }
        findViewById(R.id.btn_save_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveContact();
            }
        });
    }

    private void saveContact() {
        String number = mPhoneNumber.getText().toString().trim();
        // Only the number is required. Because it is trimmed first, a number of only spaces, such
        // as "   ", becomes "" and shows the error without saving.
        if (number.isEmpty()) {
            mPhoneNumber.setError(getString(R.string.contact_number_required));
            return;
        }
        if (mContact == null) {
            mContact = new MagisContact();
            // A new contact takes the logged-in user's id, so this path needs a user to be signed
            // in.
            mContact.setUserId(LoginManager.getmInstance().getMagisUser().getId());
        }
        String name = mName.getText().toString().trim();
        // For example, a blank name with the number "555 1234" gives the display name "555 1234".
        mContact.setDisplayName(name.isEmpty() ? number : name);
        mContact.setPhoneNumber(number);
        mContact.setType(mType.getText().toString().trim());
        mContact.setEmail(mEmail.getText().toString().trim());
        mContact.setGeneral(mGeneral.getText().toString().trim());
        // The same call stores both new and edited contacts. An edited contact is the object taken
        // from the event, with only the fields above overwritten.
        MagisContactRepository.getInstance(ContactDatabase.getInstance(this)).saveMagisContact(mContact);
        // RESULT_OK is set only on this path, after the save. Leaving the screen any other way
        // returns Android's default canceled result.
        setResult(RESULT_OK);
        finish();
    }
}
