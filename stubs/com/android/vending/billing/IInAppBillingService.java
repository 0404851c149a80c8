// Stand-in for the legacy in-app billing AIDL com.android.vending.billing.IInAppBillingService
// (version 3 of the Play store's billing service; not served). There is no store process here:
// Stub.asInterface on the store's binder gives a store where nothing was bought. The products it
// sells are those of stubs/com/android/billingclient/products.json, as Play Billing's stand-in
// lists them; one asked for that the file does not hold is left out of the listing. The owned-items
// list is empty and a buy intent is refused as cancelled (RESPONSE_CODE 1, no BUY_INTENT).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // The AIDL-generated stub wraps a remote binder in a proxy that forwards every call to
            // it; this one ignores obj and answers every call itself.
            return new UnpaidStore();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The store answering the calls: nothing bought, nothing can be bought. */
    final class UnpaidStore extends Stub {
        private static final int RESULT_OK = 0;
        private static final int RESULT_USER_CANCELED = 1;

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            try {
                JSONArray products = new JSONArray(Files.readString(Paths.get("stubs/com/android/billingclient/products.json")));
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    if (skus != null && skus.contains(product.getString("productId")) && product.getString("type").equals(type)) {
                        details.add(product.toString());
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }
    }
}
