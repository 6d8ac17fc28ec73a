/*
 * Requests country lists from the server through the shared RestClient and reports them to one
 * registered listener. getCountries and getCountryRegions both enqueue their call with the same
 * callback, so replies to either request arrive through the same two listener methods. Register
 * the listener before calling, because a reply that arrives with no listener is dropped.
 */
package com.welsafen.magis.rest.service;

import android.util.Log;

import com.welsafen.magis.rest.model.response.CountryData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets the countries (or the regions of one country) that numbers can be taken in, split into
 * those related to the user (a free trial line) and the others. Results go to the listener.
 */
public class CountriesService extends BaseService {

    private static final String TAG = "CountriesService";

    public interface CountriesListener {
        void onCountriesAcquiredSuccessfully(List<CountryData.Country> related, List<CountryData.Country> notRelated);
        void onGetCountriesFailure();
    }

    /**
     * Only one listener is held. Setting another replaces it, and replies still in flight then go
     * to the new one.
     */
    private CountriesListener countriesListener;

    public void setGetCountriesListener(CountriesListener listener) {
        this.countriesListener = listener;
    }

    public void getCountries(String token, String ipCountryCode, String fromWhere) {
        postServiceApi.getUrlService().getCountries(token, ipCountryCode, fromWhere).enqueue(callback);
    }

    public void getCountryRegions(String token, String countryCode, String userCountryCode, String ipCountryCode) {
        postServiceApi.getUrlService().getCountryRegions(token, countryCode, userCountryCode, ipCountryCode).enqueue(callback);
    }

    private final Callback<CountryData> callback = new Callback<CountryData>() {
        @Override
        public void onResponse(Call<CountryData> call, Response<CountryData> response) {
            if (countriesListener == null) {
                return;
            }
            // An HTTP error status and an empty body both count as failure. On success, either
            // list is handed over as the body holds it, so it may still be null.
            if (response.isSuccessful() && response.body() != null) {
                countriesListener.onCountriesAcquiredSuccessfully(response.body().getRelatedCountries(),
                        response.body().getNotRelatedCountries());
            } else {
                countriesListener.onGetCountriesFailure();
            }
        }

        @Override
        public void onFailure(Call<CountryData> call, Throwable t) {
            // Retrofit calls onFailure when no usable response came back, for example on a network
            // error. The message is logged before the listener is told.
            Log.d(TAG, "onFailure " + t.getMessage());
            if (countriesListener != null) {
                countriesListener.onGetCountriesFailure();
            }
        }
    };
}
