package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.datingphone.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Adding a contact, or editing the one handed over as a sticky MagisContact event.
 */
public class AddNewContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        MagisContact contact = EventBus.getDefault().removeStickyEvent(MagisContact.class);
        TextView name = findViewById(R.id.tv_plain_screen);
        if (contact != null) {
            name.setText(contact.getDisplayName());
        }
    }
}
