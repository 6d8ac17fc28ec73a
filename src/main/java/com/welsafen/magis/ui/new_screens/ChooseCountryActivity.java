/*
 * Shows the country list screen by placing a CountryListFragment in fragment_container.
 */
package com.welsafen.magis.ui.new_screens;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.activities.BaseActivity;
import com.welsafen.magis.ui.fragments.CountryListFragment;

public class ChooseCountryActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // The fragment is added only when the container is empty, so after the activity is
        // recreated, the fragment restored by the FragmentManager is reused instead of being added
        // twice.
        if (fragment == null) {
            fragment = CountryListFragment.newInstance(null, null);
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
