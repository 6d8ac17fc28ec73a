package com.welsafen.magis.rest;

import android.os.Handler;
import android.os.Looper;

import com.welsafen.magis.utils.AppConstants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's client of its server. The service is built on AppConstants.BASE_URL_PRODUCTION as it
 * is when asked for, so a server address replaced after start is used from then on. Replies are
 * handed to the callbacks on the main thread.
 */
public class RestClient {

    private String mBaseUrl;
    private UrlService mUrlService;

    public synchronized UrlService getUrlService() {
        String baseUrl = AppConstants.BASE_URL_PRODUCTION;
        if (mUrlService == null || !baseUrl.equals(mBaseUrl)) {
            mBaseUrl = baseUrl;
            mUrlService = build(baseUrl).create(UrlService.class);
        }
        return mUrlService;
    }

    static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
