package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Stand-in for Google Play services' OnCompleteListener (the real one needs the Play services app).
 */
public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
