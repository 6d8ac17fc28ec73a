package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for Firebase's PendingDynamicLinkData (Firebase needs the Google Play services app):
 * the deep link an app was opened with.
 */
public class PendingDynamicLinkData {

    private final Uri mLink;

    PendingDynamicLinkData(Uri link) {
        mLink = link;
    }

    public Uri getLink() {
        return mLink;
    }
}
