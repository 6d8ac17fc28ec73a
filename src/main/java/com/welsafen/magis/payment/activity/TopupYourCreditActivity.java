package com.welsafen.magis.payment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;

/**
 * Topping up the credit of the user's line: shows the balance kept in the default preferences.
 */
public class TopupYourCreditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_your_credit);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        TextView balanceView = findViewById(R.id.topup_balance);
        balanceView.setText(getString(R.string.topup_balance, prefs.getString("user_balance_value", "0.0"), prefs.getString("balance_currency", "$")));
    }
}
