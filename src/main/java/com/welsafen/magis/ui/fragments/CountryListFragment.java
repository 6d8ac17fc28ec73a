package com.welsafen.magis.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.ui.activities.PreparingHomeActivity;

/**
 * The country chooser of enrolment: a number from the picked country, or skip to go on without
 * one.
 */
public class CountryListFragment extends BaseChooseCountryFragment {

    /**
     * The screen takes no arguments; both parameters are unused.
     */
    public static CountryListFragment newInstance(String param1, String param2) {
        return new CountryListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The enrolment grid, the one kind CountryAdapter has.
     */
    @Override
    public int getAdapterType() {
        return 0;
    }

    @Override
    public void buttonSkipClicked() {
        Intent intent = new Intent(getActivity(), PreparingHomeActivity.class);
        intent.setAction("home_setup");
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * A user without a password registers one first, then gets the number; a user with one asks
     * for the number at once.
     */
    @Override
    public void buttonStartClicked() {
        if (loginManager.getMagisUser().isAuthenticated()) {
            if (selectedCountryForNumber != null) requestNumberFromSelectedCountry();
        } else if (validatePassword()) {
            startRegistrationForNumber(true, true);
        }
    }
}
