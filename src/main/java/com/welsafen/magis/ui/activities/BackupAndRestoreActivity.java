package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;

/**
 * Backup and restore, opened from the profile by a user with a password.
 */
public class BackupAndRestoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        ((TextView) findViewById(R.id.tv_plain_screen)).setText(R.string.title_activity_backup);
    }
}
