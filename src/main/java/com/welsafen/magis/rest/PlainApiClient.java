package com.welsafen.magis.rest;

import com.welsafen.magis.rest.model.response.CountryResponse;
import com.welsafen.magis.utils.AppConstants;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * A client for the one call made before the app context is known: the country of the device's
 * IP address.
 */
public class PlainApiClient {

    /** The calls of this client. */
    public interface PlainService {
        @GET("api/country")
        Call<CountryResponse> reqCountryDetails();
    }

    private String mBaseUrl;
    private PlainService mUrlService;

    /** Built on the server address as it is when asked for, as RestClient's service is. */
    public synchronized PlainService getUrlService() {
        String baseUrl = AppConstants.BASE_URL_PRODUCTION;
        if (mUrlService == null || !baseUrl.equals(mBaseUrl)) {
            mBaseUrl = baseUrl;
            mUrlService = RestClient.build(baseUrl).create(PlainService.class);
        }
        return mUrlService;
    }
}
