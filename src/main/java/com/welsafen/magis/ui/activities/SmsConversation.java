package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;

/**
 * One conversation, opened with extras "sms_from" (the other side's number), "sms_to" (the
 * user's), "sms_type", "sms_conv_id", "target_user_id", "user_name", and "picture_uri" or
 * "new_sms". Shows whom it is with.
 */
public class SmsConversation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        String number = getIntent().getStringExtra("sms_from");
        String name = getIntent().getStringExtra("user_name");
        setTitle(TextUtils.isEmpty(name) ? number : name);
        ((TextView) findViewById(R.id.tv_plain_screen)).setText(number);
    }
}
