package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's in-app billing service interface (AIDL IInAppBillingService; a
 * billing service, which needs the Play Store app). {@link Stub#asInterface} hands back the
 * binder's own local service, else {@link InAppBillingService}, which answers unpaid.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * The purchases of this type, in a bundle whose "INAPP_PURCHASE_DATA_LIST" holds the JSON of
     * each purchase.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * Local side of the interface, as AIDL makes it.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return InAppBillingService.getInstance();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
