package com.welsafen.magis.ui.fragments;

import android.app.Fragment;

/**
 * The country list that ChooseCountryActivity shows after a verification. For now the plain
 * fragment the activity hosts; the country grid (BaseChooseCountryFragment) comes with the
 * country choice.
 */
public class CountryListFragment extends Fragment {

    public static CountryListFragment newInstance(String param1, String param2) {
        return new CountryListFragment();
    }
}
