package com.google.android.gms.common.api;

import java.io.Serializable;

/**
 * Stand-in for Google Play services' Status (the real one needs the Play services app): the status
 * code a Play services broadcast carries, e.g. {@link CommonStatusCodes#SUCCESS}.
 */
public final class Status implements Serializable {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
