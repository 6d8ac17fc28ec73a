/*
 * Converts dp to pixels by display density, rounded; 10 dp at density 1.5 gives 15.
 */
package com.welsafen.magis.utils;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class DisplayUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
