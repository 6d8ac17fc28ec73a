package com.welsafen.magis.rest.service;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.rest.RestClient;

/**
 * What the services that talk to the server share: the application context, the app's
 * RestClient and the analytics logger.
 */
public class BaseService {

    protected Context context;
    protected RestClient postServiceApi;
    protected AppEventsLogger logger;

    public BaseService() {
        context = MagisApplication.getAppContext();
        postServiceApi = MagisApplication.getRestClient();
        logger = AppEventsLogger.newLogger(context);
    }
}
