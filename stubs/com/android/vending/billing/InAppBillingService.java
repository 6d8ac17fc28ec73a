package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service behind IInAppBillingService (a billing service,
 * which needs the Play Store app): it answers unpaid, with no purchases, unless a test's own call
 * to {@link #setPurchases} gave some.
 */
public class InAppBillingService extends IInAppBillingService.Stub {

    private static final Map<String, ArrayList<String>> sPurchases = new HashMap<>();
    private static InAppBillingService sInstance;

    static synchronized InAppBillingService getInstance() {
        if (sInstance == null) {
            sInstance = new InAppBillingService();
        }
        return sInstance;
    }

    /**
     * For tests only: the purchases (JSON of each) that getPurchases answers for this type; null
     * takes them back.
     */
    public static void setPurchases(String type, ArrayList<String> purchaseDataList) {
        synchronized (sPurchases) {
            if (purchaseDataList == null) {
                sPurchases.remove(type);
            } else {
                sPurchases.put(type, new ArrayList<>(purchaseDataList));
            }
        }
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> purchases = new ArrayList<>();
        synchronized (sPurchases) {
            if (sPurchases.containsKey(type)) {
                purchases.addAll(sPurchases.get(type));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return bundle;
    }
}
