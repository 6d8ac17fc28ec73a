package com.welsafen.magis.ui.activities;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.rest.model.payment.BalanceResponse;
import com.welsafen.magis.ui.fragments.CountryListFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The base of the screens that call and message: the session, the user's balance and the
 * subscription gate. Calls and messages are active only while the launch's subscription check
 * found the user subscribed.
 */
public class BaseActivity2 extends BasePermissionActivity {

    static final String CHOOSE_COUNTRY_FRAGMENT = "choose_country";
    /** The server keeps the credit in dollars, the currency the screens show by default. */
    public static final String BALANCE_CURRENCY = "$";
    private static final String TAG = "BaseActivity2";

    protected LoginManager loginSessionManager;
    protected String token;
    protected RestClient postServiceApi;
    protected boolean activeCommunicationActions;
    private TextView mBalanceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginSessionManager = LoginManager.getmInstance();
        postServiceApi = MagisApplication.getRestClient();
        MagisUser user = loginSessionManager.getMagisUser();
        token = user != null ? user.getToken() : null;
        activeCommunicationActions = getSharedPreferences("mySharedPreferences", MODE_PRIVATE)
                .getBoolean("userSubscribed", false);
    }

    /**
     * Tells the user that calls and messages need a subscription, when they have none.
     */
    public void toastNotSubscribed() {
        if (!activeCommunicationActions) {
            Toast.makeText(this, R.string.not_subscribed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The balance last stored in the default preferences, 0 when none or unreadable.
     */
    public double getCurrentBalanceDouble() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            return Double.parseDouble(prefs.getString("user_balance_value", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Asks the server for the user's balance, stores it under "user_balance_value" and
     * "balance_currency" in the default preferences and shows it through handleBalance.
     */
    public void updateBalance() {
        if (token == null) {
            return;
        }
        postServiceApi.getUrlService().checkUserBalance(token).enqueue(new Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    String amount = response.body().getData().getBalance();
                    PreferenceManager.getDefaultSharedPreferences(BaseActivity2.this).edit()
                            .putString("user_balance_value", amount)
                            .putString("balance_currency", BALANCE_CURRENCY).apply();
                    handleBalance(amount, BALANCE_CURRENCY);
                }
            }

            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {
                Log.d(TAG, "updateBalance: " + t.getMessage());
            }
        });
    }

    public void showBalanceAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The view that handleBalance writes the balance into. */
    public void setBalanceTV(TextView balanceTextView) {
        mBalanceTextView = balanceTextView;
    }

    public void handleBalance(String amount, String currency) {
        if (mBalanceTextView != null) {
            mBalanceTextView.setText(currency + amount);
        }
    }

    /**
     * Shows the choice of a country for a new number over this screen.
     */
    public void showChooseCountryFragment() {
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, CountryListFragment.newInstance(null, null), CHOOSE_COUNTRY_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    public boolean isChooseCountryFragmentVisible() {
        Fragment fragment = getFragmentManager().findFragmentByTag(CHOOSE_COUNTRY_FRAGMENT);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Closes the contextual action bar once one of its items was chosen.
     */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        mode.finish();
        return true;
    }
}
