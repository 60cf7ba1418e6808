// Stand-in for the Play Store's billing service interface (com.android.vending.billing), which no
// registry serves; no store runs here, so binding to it never connects.
package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    abstract class Stub {
        public static IInAppBillingService asInterface(IBinder service) {
            return service == null ? null : (IInAppBillingService) service.queryLocalInterface(DESCRIPTOR);
        }
    }
}
