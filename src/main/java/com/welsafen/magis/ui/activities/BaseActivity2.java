package com.welsafen.magis.ui.activities;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.ui.fragments.CountryListFragment;

/**
 * The base of the screens that call and message: the session, the user's balance and the
 * subscription gate. Calls and messages are active only while the launch's subscription check
 * found the user subscribed.
 */
public class BaseActivity2 extends BasePermissionActivity {

    static final String CHOOSE_COUNTRY_FRAGMENT = "choose_country";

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
