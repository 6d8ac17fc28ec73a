package com.welsafen.magis.googleApi.model;

import com.github.lordator.playstoreapi.DocV2;

/**
 * Builds apps from the Play Store's documents.
 */
public class AppFactory {

    public static App build(DocV2 details) {
        App app = new App();
        app.setPackageName(details.getDocid());
        return app;
    }
}
