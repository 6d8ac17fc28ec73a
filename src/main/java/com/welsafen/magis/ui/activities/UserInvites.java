/*
 * Inflates the invite layout and lets ButterKnife fill the five annotated view fields. No
 * listeners or data are attached here.
 */
package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welsafen.magis.datingphone.R;

/**
 * Inviting friends: a search over the recipients, the ones chosen, and the server's answer.
 */
public class UserInvites extends BaseActivity {

    @BindView(R.id.search_edit)
    EditText searchEdit;
    @BindView(R.id.clear_search)
    ImageView clearSearch;
    @BindView(R.id.selected_recipients_list)
    RecyclerView selectedRecipients;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.server_response)
    TextView serverResponseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invites);
        // Binding must follow setContentView, because it looks the annotated ids up in the
        // inflated layout; the fields stay null until this call.
        ButterKnife.bind(this);
    }
}
