package com.welsafen.magis.googleApi;

import android.content.Context;
import android.util.Log;

import com.github.lordator.playstoreapi.GooglePlayAPI;
import com.github.lordator.playstoreapi.AndroidAppDeliveryData;
import com.welsafen.magis.googleApi.model.App;

import java.io.IOException;

/**
 * Gets a (free) app from the Play Store, which gives where to download it.
 */
public class AppPurchaser {

    private static final String TAG = "AppPurchaser";
    /**
     * The context is not needed by the store this talks to.
     */
    public AppPurchaser(Context context) {
    }

    public AndroidAppDeliveryData purchase(GooglePlayAPI api, App app) throws IOException {
        Log.d(TAG, "purchase " + app.getPackageName());
        return api.purchase(app.getPackageName());
    }
}
