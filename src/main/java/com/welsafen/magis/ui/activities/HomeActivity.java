package com.welsafen.magis.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.service.KeepAliveService;

/**
 * The home screen of a signed-in user.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The signed-in user's socket to the server, stopped again on sign-out.
        startService(new Intent(this, KeepAliveService.class).setAction(KeepAliveService.ACTION_KEEPALIVE_START_SOCKET));
    }
}
