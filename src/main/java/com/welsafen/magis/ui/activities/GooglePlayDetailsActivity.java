package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welsafen.magis.datingphone.R;

/**
 * The Play Store details screen of one app; its DetailsSections fill the views.
 */
public class GooglePlayDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_details);
    }
}
