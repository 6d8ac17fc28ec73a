package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnSuccessListener (the real one needs the Play services app).
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
