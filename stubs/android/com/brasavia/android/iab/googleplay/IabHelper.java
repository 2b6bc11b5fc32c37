// Stand-in for the Play billing client (IAB v3 helper): com.brasavia.android.iab.googleplay.IabHelper. It answers
// unpaid: there is no store on this device, so set-up reports billing unavailable (response 3), the store service
// (mService) lists nothing owned and answers billing unavailable, a purchase fails as billing unavailable with no
// purchase, and a consumption fails the same way.
package com.brasavia.android.iab.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class IabHelper {

    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    private static final String[] RESPONSE_DESCRIPTIONS = {
            "0:OK", "1:User Canceled", "2:Service Unavailable", "3:Billing Unavailable", "4:Item unavailable",
            "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"
    };

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** The store's billing service as the callers query it: no store here, so billing is unavailable. */
    public static class BillingService {

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                throws RemoteException {
            Bundle bundle = new Bundle();
            bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        }
    }

    public BillingService mService = new BillingService();

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.d(TAG, "billing unavailable: no store on this device");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Unable to buy item " + sku), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Error consuming sku " + (purchase != null ? purchase.getSku() : null)));
        }
    }

    /** No purchase flow is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The response code in a store reply; a reply without one means OK. */
    public static int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    public static String getResponseDesc(int code) {
        return code >= 0 && code < RESPONSE_DESCRIPTIONS.length ? RESPONSE_DESCRIPTIONS[code] : code + ":Unknown";
    }
}
