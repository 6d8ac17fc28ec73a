package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.repository.SmsRepository;
import com.welsafen.magis.data.repository.local.SmsDatabase;
import com.welsafen.magis.datingphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation, opened with extras "sms_from" (the other side's number), "sms_to" (the
 * user's), "sms_type", "sms_conv_id", "target_user_id", "user_name", and "picture_uri" or
 * "new_sms". Shows whom it is with and the stored messages of the conversation, oldest first.
 */
public class SmsConversation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_conversation);
        String number = getIntent().getStringExtra("sms_from");
        String name = getIntent().getStringExtra("user_name");
        setTitle(TextUtils.isEmpty(name) ? number : name);
        ((TextView) findViewById(R.id.conversation_number)).setText(number);

        List<String> texts = new ArrayList<>();
        for (SmsMessage message : SmsRepository.getInstance(SmsDatabase.getInstance(this))
                .getConversation(getIntent().getIntExtra("sms_conv_id", -1))) {
            texts.add(message.getMessage());
        }
        ((ListView) findViewById(R.id.conversation_list))
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
    }
}
