package com.welsafen.magis.googleApi;

import com.github.lordator.playstoreapi.GooglePlayAPI;
import com.welsafen.magis.googleApi.model.App;

import java.util.Iterator;
import java.util.List;

/**
 * Pages of Play Store apps, read with the API it is given. A page that can't be fetched throws
 * IteratorGooglePlayException from next(), with the reason as its cause.
 */
public abstract class AppIterator implements Iterator<List<App>> {

    protected GooglePlayAPI googlePlayApi;

    public void setGooglePlayApi(GooglePlayAPI googlePlayApi) {
        this.googlePlayApi = googlePlayApi;
    }
}
