package com.welsafen.magis.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.ui.fragments.CountryListFragment;

/**
 * The base of the app's screens: the REST client, the analytics logger and the action bar title.
 */
public class BaseActivity extends AppCompatActivity {

    private static final long BUTTON_ENABLE_DELAY = 1000;

    protected RestClient restClient;
    protected AppEventsLogger appEventsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restClient = MagisApplication.getRestClient();
        appEventsLogger = AppEventsLogger.newLogger(this);
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Shows the choice of a country for a new number over this screen.
     */
    public void showChooseCountryFragment() {
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, CountryListFragment.newInstance(null, null),
                        BaseActivity2.CHOOSE_COUNTRY_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Enables the view again a moment later, so that a quick second tap does nothing.
     */
    public void enableButtononWithDelay(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, BUTTON_ENABLE_DELAY);
    }
}
