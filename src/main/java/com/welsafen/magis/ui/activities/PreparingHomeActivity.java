package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welsafen.magis.datingphone.R;

/**
 * Shown while the user's home screen is set up: after registration (action "home_setup") or
 * when a launch finds it not ready yet (action "resume_state").
 */
public class PreparingHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preparing_home);
    }
}
