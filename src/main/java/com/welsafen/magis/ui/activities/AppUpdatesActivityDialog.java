package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.welsafen.magis.datingphone.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Tells the user, after an update, that the privacy level went back to low; OK closes it.
 */
public class AppUpdatesActivityDialog extends AppCompatActivity {

    @BindView(R.id.dialog_btn)
    Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_updates_dialog);
        ButterKnife.bind(this);
        okBtn.setOnClickListener(v -> finish());
    }
}
