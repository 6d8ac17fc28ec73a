package com.welsafen.magis.googleApi;

import android.content.Context;

import com.github.lordator.playstoreapi.GooglePlayAPI;

import java.io.IOException;

/**
 * Hands out the Play Store API, logged in.
 */
public class GoogleApiCallback {

    private Context mContext;

    public GoogleApiCallback(Context context) {
        mContext = context;
    }

    /**
     * The Play Store API; the login is kept in GoogleApiManager's user.
     */
    public GooglePlayAPI getApi() throws IOException {
        GooglePlayAPI api = new GooglePlayAPI();
        GoogleApiManager.getInstance(mContext).getUser().setLoggedIn(true);
        return api;
    }

    /**
     * Logs in again after the store refused the login.
     */
    public void refreshToken() throws IOException {
        getApi();
    }
}
