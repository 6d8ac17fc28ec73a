package com.google.android.gms.auth.api.phone;

import android.app.Activity;

/**
 * Stand-in for Google Play services' SmsRetriever (the real one needs the Play services app). On a
 * device the Play services app broadcasts SMS_RETRIEVED, holding {@link #SEND_PERMISSION}, with
 * the extras EXTRA_STATUS (a Status) and EXTRA_SMS_MESSAGE.
 */
public final class SmsRetriever {

    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }
}
