package com.welsafen.magis.payment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.activities.BaseActivity2;

/**
 * Topping up the credit of the user's line: shows the balance kept in the default preferences,
 * then the one the server holds.
 */
public class TopupYourCreditActivity extends BaseActivity2 {

    private TextView mBalanceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_your_credit);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mBalanceView = findViewById(R.id.topup_balance);
        handleBalance(prefs.getString("user_balance_value", "0.0"), prefs.getString("balance_currency", BALANCE_CURRENCY));
        updateBalance();
    }

    @Override
    public void handleBalance(String amount, String currency) {
        mBalanceView.setText(getString(R.string.topup_balance, amount, currency));
    }
}
