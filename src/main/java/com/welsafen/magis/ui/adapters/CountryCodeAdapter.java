/*
 * Binds the given prefix strings to a spinner, using the platform's simple item layout when the
 * spinner is closed and the dropdown layout for the open list.
 */
package com.welsafen.magis.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter of the country prefix labels, e.g. "(DE) +49".
 */
public class CountryCodeAdapter extends ArrayAdapter<String> {

    public CountryCodeAdapter(Context context, ArrayList<String> countryPrefixes) {
        super(context, android.R.layout.simple_spinner_item, countryPrefixes);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
