package com.github.lordator.playstoreapi;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Play Store client GooglePlayAPI (an app store, which can't be reached): a store
 * that sells nothing. The free apps it hands out are the ones the backend replacement lists, asked
 * for at GET {magis.backend.url}store/details?pkg=..., the server address setting the app uses.
 */
public class GooglePlayAPI {

    private static final OkHttpClient sClient = new OkHttpClient();
    private final String mServerUrl = System.getProperty("magis.backend.url", "http://localhost:8080/");

    /**
     * The store's document of the app; GooglePlayException 404 when the store does not list it.
     */
    public DetailsResponse details(String packageName) throws IOException {
        StoreApp app = fetch(packageName);
        return new DetailsResponse(new DocV2(app.packageName, app.title, app.versionCode));
    }

    /**
     * Gets a listed (free) app and hands back where to download it; anything else is not sold.
     */
    public AndroidAppDeliveryData purchase(String packageName) throws IOException {
        StoreApp app = fetch(packageName);
        if (app.downloadUrl == null) {
            throw new GooglePlayException("Item not for sale: " + packageName, 403);
        }
        return new AndroidAppDeliveryData(app.downloadUrl);
    }

    private StoreApp fetch(String packageName) throws IOException {
        HttpUrl url = HttpUrl.get(mServerUrl + "store/details").newBuilder()
                .addQueryParameter("pkg", packageName).build();
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.code() == 401) {
                throw new AuthException("Not authorised", 401);
            }
            if (response.code() == 404) {
                throw new GooglePlayException("Item not found: " + packageName, 404);
            }
            if (!response.isSuccessful()) {
                throw new GooglePlayException(response.code() + " " + response.message(), response.code());
            }
            StoreApp app = new Gson().fromJson(response.body().string(), StoreApp.class);
            if (app == null || app.packageName == null) {
                throw new GooglePlayException("Item not found: " + packageName, 404);
            }
            return app;
        }
    }

    /**
     * The backend replacement's JSON of an app it lists.
     */
    private static class StoreApp {
        String packageName;
        String title;
        int versionCode;
        String downloadUrl;
    }
}
