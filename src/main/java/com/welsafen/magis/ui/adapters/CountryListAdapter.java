/*
 * Holds the full country list and a shown list, and every read goes to the shown list. The shown
 * list starts as the same list object and is replaced by each filter result. Filtering builds a
 * new list on the filter's worker thread and swaps it in on the main thread before notifying
 * observers.
 */
package com.welsafen.magis.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welsafen.magis.rest.model.response.CountryData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The searchable list of countries or regions in the country dialogs, filtered by name.
 */
public class CountryListAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private List<CountryData.Country> mCountries;
    private List<CountryData.Country> mShownCountries;

    public CountryListAdapter(Context context, List<CountryData.Country> countries) {
        mContext = context;
        mCountries = countries;
        // Shares the caller's list until the first filter. After that the shown list is a separate
        // list, so later changes to the caller's list show only after the next filter.
        mShownCountries = countries;
    }

    @Override
    public int getCount() {
        return mShownCountries.size();
    }

    @Override
    public CountryData.Country getItem(int position) {
        return mShownCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the platform single-line layout is inflated, and its root is a TextView, so the
        // cast below holds.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getCountryName());
        return convertView;
    }

    /**
     * Keeps the entries whose name contains the typed text, ignoring case.
     */
    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call. An empty or null constraint keeps every entry, since
        // every name contains the empty string.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                List<CountryData.Country> found = new ArrayList<>();
                for (CountryData.Country country : mCountries) {
                    // Locale.ROOT makes the case folding the same whatever the device language.
                    if (country.getCountryName().toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(country);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mShownCountries = (List<CountryData.Country>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
