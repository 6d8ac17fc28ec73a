package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' CommonStatusCodes (the real one needs the Play services app).
 */
public class CommonStatusCodes {

    public static final int SUCCESS = 0;
}
