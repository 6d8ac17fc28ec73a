package com.welsafen.magis.payment.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.model.response.CountryData;

import org.greenrobot.eventbus.EventBus;

/**
 * The paid way to a line: shows the number offered and its country with the monthly price.
 * Started with extras "number" and "fromEnrollment" for a country without a free trial (the
 * country comes as a sticky event), with "from_notification" from a trial notice, or with none;
 * without a number offered it shows the user's own line.
 */
public class PaymentActivityWithLine extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_with_line);
        TextView numberView = findViewById(R.id.payment_number);
        TextView countryView = findViewById(R.id.payment_country);
        String number = getIntent().getStringExtra("number");
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        // From a trial notice or the profile there is no number offered: the user's own line.
        if (number == null && user != null && user.getMagisPhone() != null) {
            number = user.getMagisPhone().getVoipPhoneNumber();
        }
        numberView.setText(number);
        CountryData.Country country = EventBus.getDefault().removeStickyEvent(CountryData.Country.class);
        if (country != null) {
            countryView.setText(getString(R.string.payment_price, country.getCountryName(), country.getSubscriptionPrice()));
        }
    }
}
