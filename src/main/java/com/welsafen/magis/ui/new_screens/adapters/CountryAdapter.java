package com.welsafen.magis.ui.new_screens.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.model.response.CountryData;
import com.welsafen.magis.ui.fragments.BaseChooseCountryFragment;

import java.util.Collections;
import java.util.List;

/**
 * The country grid: two rows of tiles, the last one being "More" when there are more countries.
 * The tile picked last is shown activated.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    /**
     * Told which country or region tile was picked and at which grid index.
     */
    public interface CountrySelectionListener {
        void onItemSelected(CountryData.Country country, int parentCountryIndex);
    }

    private static final int MAX_TILES = 2 * BaseChooseCountryFragment.GRID_COLUMN_COUNT;

    private Context mContext;
    private List<CountryData.Country> mCountries;
    private CountrySelectionListener mListener;
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    /**
     * The grid shows countries, whose list it changes in place. One tile layout serves every
     * adapterType the screens ask for.
     */
    public CountryAdapter(Context context, List<CountryData.Country> countries, CountrySelectionListener listener, int adapterType) {
        mContext = context;
        mCountries = countries;
        mListener = listener;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_country, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        CountryData.Country country = mCountries.get(position);
        holder.name.setText(country.getCountryName());
        // Flags given as app resources show; any other flag shows the placeholder.
        String flag = country.getFlag();
        if (flag != null && flag.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
            holder.flag.setImageURI(Uri.parse(flag));
        } else {
            holder.flag.setImageResource(R.drawable.flag_placeholder);
        }
        holder.itemView.setActivated(position == mSelectedPosition);
    }

    @Override
    public int getItemCount() {
        return Math.min(mCountries.size(), MAX_TILES);
    }

    /**
     * Puts the region picked for the tile at parentCountryIndex in its place. An index outside the
     * grid (the region came from the "More" list) swaps it in like a country from that list.
     */
    public void onRegionSelected(int parentCountryIndex, CountryData.Country region) {
        if (parentCountryIndex < 0 || parentCountryIndex >= getItemCount()) {
            swapOrActivateCountry(region);
            return;
        }
        mCountries.set(parentCountryIndex, region);
        activate(parentCountryIndex);
    }

    /**
     * Activates the country's tile; a country not shown in the grid takes the tile before "More".
     */
    public void swapOrActivateCountry(CountryData.Country country) {
        int index = mCountries.indexOf(country);
        int lastTile = MAX_TILES - 2;
        if (index < 0) {
            mCountries.set(lastTile, country);
            index = lastTile;
        } else if (index > lastTile) {
            Collections.swap(mCountries, index, lastTile);
            index = lastTile;
        }
        activate(index);
    }

    private void activate(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView flag;
        TextView name;

        CountryViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.country_flag);
            name = itemView.findViewById(R.id.country_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // "More" opens a list and stays unmarked.
            if (position != MAX_TILES - 1 || mCountries.size() <= MAX_TILES) activate(position);
            mListener.onItemSelected(mCountries.get(position), position);
        }
    }
}
