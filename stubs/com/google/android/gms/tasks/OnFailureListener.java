package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Stand-in for Google Play services' OnFailureListener (the real one needs the Play services app).
 */
public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
