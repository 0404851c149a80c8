/*
 * Runs the upgrade screen. It shows a two-page feature carousel that turns on a timer, plus buy,
 * subscribe, promo-code and licence-verify controls, all driven through the Play in-app billing
 * service that onCreate binds to. When the binder connects, two background tasks fetch the prices
 * of the one-time products and of the subscription and write them onto the button labels. Button
 * clicks start purchase tasks that get a buy intent and launch it with RC_BUY or RC_SUBSCRIBE.
 * onActivityResult routes the result by that code, stores the licence in MyPreferences, copies it
 * to Firestore through FbPreferences and records the purchase through FbUserPurchases. The verify
 * tasks restore owned items the same way, and every task shares mService, which is null until the
 * service connects and again after it disconnects.
 */
package com.welrotor.diamondcoming.isavemoneygo.checkout;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.welrotor.diamondcoming.isavemoneygo.Dialog.BaseForm;
import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;
import com.welrotor.diamondcoming.isavemoneygo.R;
import com.welrotor.diamondcoming.isavemoneygo.base.BaseActivity;
import com.welrotor.diamondcoming.isavemoneygo.database.FbPreferences;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUserPurchases;
import com.welrotor.diamondcoming.isavemoneygo.database.FbUser;
import com.welrotor.diamondcoming.isavemoneygo.models.UserPurchases;
import com.welrotor.diamondcoming.isavemoneygo.utils.MyPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockFeaturesActivity extends BaseActivity implements
        BaseForm.OnFragmentInteractionListener {

    /**
     * FeaturesPagerAdapter reports this as its page count, and PageSwitchTimerTask wraps its page
     * index with it, so raising it also needs matching branches in getItem.
     */
    private static final int NUM_PAGES = 2;
    private String mID = "ism060";
    IInAppBillingService mService;
    Button mSubscribeNow;
    Button mUpgradeNow;
    Button mVerifyLicence;
    TextView discountPrint;
    EditText mPromoCode;
    String[] mFeatures;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    FirebaseFirestore mDatabase;
    FbUser fbUser;
    FbUserPurchases fbUserPurchases;
    private MyPreferences myPreferences;
    boolean blnBind;
    Timer timer;
    FbPreferences fbPreferences;

    // in-app product elements
    private final int RC_BUY = 777;
    /**
     * Request codes handed to startIntentSenderForResult by the two purchase tasks. RC_BUY and
     * this one must differ, because onActivityResult tells a one-time purchase from a subscription
     * only by which code comes back.
     */
    private final int RC_SUBSCRIBE = 677;

    /**
     * isProduct accepts all three SKUs. The price fetched for productID becomes normalPrice, the
     * reference for the struck-through original price.
     */
    private final String productID = "isavemoney.go.premium";
    private final String productDiscountID = "isavemoney.go.premium.discount";
    private final String subscriptionID = "isavemoney.go.subscription";

    /**
     * onCreate fills this with the two one-time SKUs. ProductDetailsTask queries their codes and
     * writes the fetched prices into the entries, and updatePrice reads them back.
     */
    ArrayList <InAppProduct> inAppProducts=new ArrayList<InAppProduct>();
    /**
     * The SKU the buy button purchases. It starts as productID, and the promo-code watcher
     * switches it between productID and productDiscountID.
     */
    private String SELCTED_PRODUCT=productID;
    private final String PROMO_CODE_30="DL2000";
    /**
     * SubscriptionDetailsTask overwrites this with the subscription's price string, and only after
     * that load succeeds is it put on the subscribe button.
     */
    private String productDiscountIDPrice="$0.5";

    /**
     * The numeric price of productID, set by ProductDetailsTask. Until then it stays 0.0, so
     * updatePrice's test realPrice < normalPrice is 0.0 < 0.0, which is false, and no
     * struck-through price shows before prices load.
     */
    public double normalPrice;
    public String normalPriceStr;

    /**
     * The carousel page selected in onCreate, before the timer takes over paging.
     */
    int mIndexFeature=0;
    /**
     * Loads a fresh AnimatorSet from the resource on every click and runs it on the clicked view,
     * so repeated taps each start their own animation.
     */
    private void animate(View view) {
        AnimatorSet aniSet = (AnimatorSet) AnimatorInflater.loadAnimator(
                getApplicationContext(), R.animator.property_color_animator);
        aniSet.setTarget(view);
        aniSet.start();
    }

    /**
     * Hands out the application object that onCreate casts from the application context.
     */
    @Override
    public ISaveMoneyApplication getISaveMoneyApplication() {
        return mISaveMoneyApplication;
    }

    /**
     * Calls getBuyIntent off the main thread, because the binder call blocks. The Integer result
     * is only a flag: -1 means a bundle was obtained, and null means the remote call failed or
     * mService was still null (the NullPointerException is caught). onPostExecute turns null into
     * a toast.
     */
    private class ProductPurchaseTask extends AsyncTask<String, Void, Integer>
    {
        Bundle buyIntentBundle;
        @Override
        protected Integer doInBackground(String... params) {
            try {
                Log.i(tag, "DoPurchase() - getBuyIntent ");
                // params[0] is the SKU taken from SELCTED_PRODUCT at click time, and "inapp" asks
                // for a one-time product. The final argument is the developer payload string sent
                // along with the request.
                buyIntentBundle = mService.getBuyIntent(3, getPackageName(), params[0], "inapp", "bGoa+V7g/yqDXvKRqq+rTFn4uwZbPiQJo4pf9RzJ");
            } catch (RemoteException | NullPointerException e) {
                return null;
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == null) {
                String mErrorMessage="Could not process";
                Toast.makeText(UnlockFeaturesActivity.this.getApplicationContext(), mErrorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            Log.i(tag, "DoPurchase() - onPostExecute ");
            // buyIntentBundle is assigned in doInBackground and read here on the main thread,
            // which AsyncTask runs only after doInBackground has returned.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            Log.i(tag, "DoPurchase() - buyIntentBundle RESPONSE_CODE" + response);

            // Response code 7 skips the purchase flow: the task stores the premium licence locally
            // only, with no Firestore update and no purchase record, and closes the screen.
            if (response == 7)
            {
                myPreferences.setLicence("premium");
                myPreferences.setIsLicence(true);
                finish();
                return;
            }else {
                Log.i(tag, "DoPurchase() - buyIntentBundle RESPONSE_CODE" + response);
                // The BUY_INTENT pending intent opens the store's purchase screen. Its outcome
                // comes back to onActivityResult under RC_BUY. If the bundle holds no intent, the
                // NullPointerException is only logged and the user sees nothing happen.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    Log.i(tag, "DoPurchase() - startIntentSenderForResult ");
                    UnlockFeaturesActivity.this.startIntentSenderForResult(
                            pendingIntent.getIntentSender(),
                            RC_BUY,
                            new Intent(),
                            0,
                            0,
                            0);
                } catch (IntentSender.SendIntentException e) {

                    e.printStackTrace();
                    Log.i(tag, "DoPurchase() - startIntentSenderForResult SendIntentException");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.i(tag, "DoPurchase() - startIntentSenderForResult NullPointerException");
                }
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Fetches localized prices for every one-time SKU in inAppProducts. It returns 1 only when the
     * service answers with RESPONSE_CODE 0, so the labels refresh only after a successful load.
     */
    private class ProductDetailsTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected Integer doInBackground(Void... params) {
            int returnVal=0;
            // The query is built from inAppProducts, so it covers exactly the codes onCreate
            // added: productID and productDiscountID.
            ArrayList<String> sku=new ArrayList<String>();
            for (InAppProduct inA : inAppProducts)
            {
                sku.add(inA.code);
            }
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", sku);
            try {
                Bundle skuDetails = mService.getSkuDetails(3,
                        getPackageName(), "inapp", querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    returnVal=1;
                }else{
                    returnVal=0;
                }

                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String thisResponse : responseList) {
                        JSONObject productJson = null;
                        try {
                            productJson = new JSONObject(thisResponse);
                            String name = productJson.getString("productId");
                            String price = productJson.getString("price");
                            // Converts micro-units to a currency amount, for example 1990000 /
                            // 1000000.0 = 1.99.
                            double realPrice = (double)(productJson.getInt("price_amount_micros")/1000000.0);
                            int i=0;
                            // i follows inA's position, so get(i) is the element being compared. A
                            // returned productId that matches no entry is ignored, and a match on
                            // productID also sets normalPrice and normalPriceStr for the discount
                            // display.
                            for (InAppProduct inA : inAppProducts)
                            {
                                if (inA.code.equals(name)){
                                    inAppProducts.get(i).price=price;
                                    inAppProducts.get(i).realPrice=realPrice;
                                    if (name.equals(productID)){
                                        normalPrice=realPrice;
                                        normalPriceStr=price;
                                    }
                                }
                                i=i+1;
                            }

                        } catch (JSONException e) {
                            // A malformed detail entry is logged and skipped, and the loop goes on
                            // with the next entry.
                            Log.d("ProductDetails-error", e.getMessage());
                        }
                    }
                    // Each successful price load resets the stored licence to "free" and sets
                    // isLicence, whatever value was stored before.
                    myPreferences.setLicence("free");
                    myPreferences.setIsLicence(true);
                }

            } catch (RemoteException e) {
                // A remote failure, or mService becoming null, leaves returnVal at 0, so
                // onPostExecute changes nothing.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Log.i(tag, "GetSKUDetails() - returnVal " + returnVal);
            return(returnVal);

        }

        @Override
        protected void onPostExecute(Integer result) {
           // updatePrice touches views, so it runs here on the main thread rather than in
           // doInBackground.
           if (result==1){
               updatePrice();
           }
        }
    }
    /**
     * Same query as ProductDetailsTask, but for the single subscription SKU with type "subs". If
     * several entries came back, the last one parsed would set productDiscountIDPrice.
     */
    private class SubscriptionDetailsTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected Integer doInBackground(Void... params) {
            int returnVal=0;
            ArrayList<String> sku=new ArrayList<String>();
            sku.add(subscriptionID);
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", sku);
            try {
                Bundle skuDetails = mService.getSkuDetails(3,
                        getPackageName(), "subs", querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == 0) {
                    returnVal=1;
                }else{
                    returnVal=0;
                }

                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String thisResponse : responseList) {
                        JSONObject productJson = null;
                        try {
                            productJson = new JSONObject(thisResponse);
                            Log.v("SUBSCRIPTION_DETAILS",productJson.toString());
                            productDiscountIDPrice = productJson.getString("price");
                        } catch (JSONException e) {
                            Log.d("ProductDetails-error", e.getMessage());
                        }
                    }
                    // As in ProductDetailsTask, a successful load stores the "free" licence and
                    // sets isLicence.
                    myPreferences.setLicence("free");
                    myPreferences.setIsLicence(true);

                }

            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Log.i(tag, "GetSKUDetails() - returnVal " + returnVal);
            return(returnVal);

        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result==1){
                // Builds the label as "(" + price + ") " followed by the subscribe_now string, for
                // example "($2.99) " and then that text.
                mSubscribeNow.setText("("+productDiscountIDPrice+") "+getString(R.string.subscribe_now));
            }
        }
    }
    /**
     * Restores a one-time purchase. It reads the owned "inapp" items, and the first one with a
     * recognised SKU stores the premium licence, copies it to Firestore, sets the next check and
     * writes a purchase record. It returns that item's purchase token, or null if nothing was
     * read.
     */
    private class VerifyProductTask extends AsyncTask<Void, Void, String>
    {
        String continuationToken="";
        @Override
        protected String doInBackground(Void... params) {
            String token=null;
            try {
                // continuationToken stays "", so only the first page of owned items the service
                // returns is examined.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);
                int response = ownedItems.getInt("RESPONSE_CODE");

                if (response == 0) {
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // With an empty list the loop below does nothing, and the same
                    // isLicence/checked marking as after the loop applies.
                    if (purchaseDataList.size()<=0){
                        myPreferences.setIsLicence(true);
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
                    }

                    for (String purchaseData : purchaseDataList) {
                        JSONObject productJson = new JSONObject(purchaseData);
                        String productID = productJson.getString("productId");
                        String orderID = productJson.getString("orderId");
                        token = productJson.getString("purchaseToken");
                        // isProduct also accepts the subscription SKU, so any recognised entry
                        // restores premium. Items after the first match are not examined.
                        if (isProduct(productID)){
                            myPreferences.setLicence("premium");
                            myPreferences.setIsLicence(true);
                            fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicence","premium");
                            fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);

                            // The next licence check is scheduled seven days from now: the current
                            // time plus 7 calendar days, in milliseconds.
                            Calendar validTo = Calendar.getInstance();
                            validTo.add(Calendar.DATE, 7);
                            myPreferences.setNextCheck(validTo.getTimeInMillis());
                            UserPurchases myPurchase =new UserPurchases();
                            myPurchase.user_gid=myPreferences.getUserIdentifier();
                            myPurchase.active=1;
                            myPurchase.purchased_platform="android";
                            myPurchase.order_number=orderID;
                            myPurchase.description="New purchase restored";
                            myPurchase.sku=productID;
                            // Seconds since the epoch: for example 1700000000000 ms / 1000 =
                            // 1700000000, which still fits in an int.
                            myPurchase.insert_date=(int)(Calendar.getInstance().getTimeInMillis()/1000);
                            fbUserPurchases.write(myPurchase);

                            return(token);
                        }else{
                            // An unrecognised SKU is only logged, and the loop moves on to the
                            // next item.
                            Log.i(tag, "consuming purchase of " + productID + ", Token " + token);
                        }
                    }
                    // When no item matched, the stored licence string is left as it was, so the
                    // dialog in onPostExecute reflects whatever value was already stored.
                    myPreferences.setIsLicence(true);
                    fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
                }else {
                    myPreferences.setIsLicence(true);
                    fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
                }

               } catch (RemoteException e) {
                // On either exception the task returns the last token read, or null, and any
                // preference writes made before the failure stay in place.
                Log.i(tag, "exception " + e.getMessage());
            } catch (JSONException e) {
                Log.i(tag, "exception " + e.getMessage());
            }
            return(token);
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips the dialog when the activity is already finishing, because its window may no
            // longer be able to host one.
            if (!isFinishing()) {
                // The dialog is chosen from the stored licence string, not from the returned
                // token. Pressing OK closes the screen only when premium is active.
                if (myPreferences.getLicence().equals("premium")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            UnlockFeaturesActivity.this);
                    builder.setMessage(
                            getString(R.string.licence_active));
                    builder.setPositiveButton(
                            getString(R.string.select_two_ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    finish();
                                }
                            });
                    builder.create().show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            UnlockFeaturesActivity.this);
                    builder.setMessage(
                            getString(R.string.licence_none));
                    builder.setPositiveButton(
                            getString(R.string.select_two_ok),
                            new DialogInterface.OnClickListener() {

                                // With no licence, OK only dismisses the dialog, and the user
                                // stays on the upgrade screen.
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                }
                            });
                    builder.create().show();
                }
            }
            Log.i(tag, "GetVerifyProduct.onPostExecute " + result);

        }
    }

    /**
     * Restores a subscription. The first recognised entry in the "subs" list stores the
     * "subscribe" licence, sets the subscription as active and computes the due date; otherwise
     * the licence falls back to "free".
     */
    private class VerifySubscriptionTask extends AsyncTask<Void, Void, String>
    {
        String continuationToken="";
        @Override
        protected String doInBackground(Void... params) {
            String token=null;
            try {
                // null is passed as the continuation token, so only the first page of
                // subscriptions is read.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);

                int response = ownedItems.getInt("RESPONSE_CODE");
                Log.i(tag, "getPurchases subs: "+ownedItems.toString());
                Log.i(tag, "getPurchases subs: "+response);

                if (response == 0) {
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if (purchaseDataList.size()<=0){
                        myPreferences.setIsLicence(true);
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
                    }

                    for (String purchaseData : purchaseDataList) {

                        JSONObject productJson = new JSONObject(purchaseData);
                        String productID = productJson.getString("productId");
                        token = productJson.getString("purchaseToken");
                        // isProduct also accepts the one-time SKUs, so any recognised entry in
                        // this list is treated as a subscription.
                        if (isProduct(productID)){

                            myPreferences.setLicence("subscribe");
                            myPreferences.setIsLicence(true);
                            myPreferences.setIsSubscriptionActive(true);

                            fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicence","subscribe");
                            fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefSubscriptionActive",Boolean.TRUE);
                            fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);

                            // The due date is the purchaseTime in milliseconds plus one calendar
                            // month. Calendar clamps the day of month, so a purchase on the 31st
                            // becomes the 30th when the following month has 30 days.
                            Calendar thisNextCheck=Calendar.getInstance();
                            thisNextCheck.setTimeInMillis(productJson.getLong("purchaseTime"));
                            thisNextCheck.add(Calendar.MONTH, 1);
                            myPreferences.setNextCheck(thisNextCheck.getTimeInMillis());
                            myPreferences.setSubscriptionDueDate(thisNextCheck.getTimeInMillis());
                            fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefSubscriptionDue",thisNextCheck.getTimeInMillis());

                            return(token);
                        }else{
                            Log.i(tag, "consuming purchase of " + productID + ", Token " + token);
                        }
                    }

                    // Without a match only the licence string and the checked flag change;
                    // isLicence is not touched on this path.
                    myPreferences.setLicence("free");
                    fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);

                }else {
                    myPreferences.setLicence("free");
                    fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);


                }

            } catch (RemoteException e) {
                Log.i(tag, "exception " + e.getMessage());
            } catch (JSONException e) {
                Log.i(tag, "exception " + e.getMessage());
            }
            return(token);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isFinishing()) {
                // Compares against "subscribe", the value stored in doInBackground, so a premium
                // one-time licence still shows the subscription_none message here.
                if (myPreferences.getLicence().equals("subscribe")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            UnlockFeaturesActivity.this);
                    builder.setMessage(
                            getString(R.string.licence_active));
                    builder.setPositiveButton(
                            getString(R.string.select_two_ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    finish();
                                }
                            });
                    builder.create().show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            UnlockFeaturesActivity.this);
                    builder.setMessage(getString(R.string.subscription_none));
                    builder.setPositiveButton(getString(R.string.select_two_ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                }
                            });
                    builder.create().show();
                }
            }
            Log.i(tag, "GetVerifySubscription.onPostExecute " + result);

        }
    }

    /**
     * Works like ProductPurchaseTask but asks for type "subs" and launches under RC_SUBSCRIBE. On
     * response code 7 it stores "premium", not "subscribe", and closes.
     */
    private class SubscribePurchaseTask extends AsyncTask<String, Void, Integer>
    {
        Bundle buyIntentBundle;
        @Override
        protected Integer doInBackground(String... params) {
            try {
                Log.i(tag, "DoSubscription() - getBuyIntent ");
                buyIntentBundle = mService.getBuyIntent(3, getPackageName(), params[0], "subs", "bGoa+V7g/yqDXvKRqq+rTFn4uwZbPiQJo4pf9RzJ");
            } catch (RemoteException | NullPointerException e) {
                return null;
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == null) {
                String mErrorMessage="Could not process";
                Toast.makeText(UnlockFeaturesActivity.this.getApplicationContext(), mErrorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            Log.i(tag, "DoSubscription() - onPostExecute ");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            Log.i(tag, "DoSubscription() - buyIntentBundle RESPONSE_CODE" + response);
            if (response == 7)
            {
                myPreferences.setLicence("premium");
                myPreferences.setIsLicence(true);
                finish();
                return;
            }else {
                Log.i(tag, "DoSubscription() - buyIntentBundle RESPONSE_CODE" + response);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    Log.i(tag, "DoSubscription() - startIntentSenderForResult ");
                    UnlockFeaturesActivity.this.startIntentSenderForResult(
                            pendingIntent.getIntentSender(),
                            RC_SUBSCRIBE,
                            new Intent(),
                            0,
                            0,
                            0);
                } catch (IntentSender.SendIntentException e) {

                    e.printStackTrace();
                    Log.i(tag, "DoSubscription() - startIntentSenderForResult SendIntentException");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.i(tag, "DoSubscription() - startIntentSenderForResult NullPointerException");
                }
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Bridges the bind request made in onCreate to the tasks. It sets mService when the service
     * connects and clears it when the service disconnects.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // After wrapping the binder it starts both detail tasks. execute() queues them on
            // AsyncTask's default serial executor, so the product prices load before the
            // subscription price.
            mService = IInAppBillingService.Stub.asInterface(service);
            // In-App Product Details
            new ProductDetailsTask().execute();
            new SubscriptionDetailsTask().execute();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, tasks hit a null mService and catch the NullPointerException,
            // and checkLicence returns early.
            mService = null;
        }
    };
    /**
     * Handles the store's answer for the two request codes. On RESULT_OK it parses
     * INAPP_PURCHASE_DATA and grants or denies the licence by SKU. Any other result code stores
     * "free" and keeps the screen open so the user can retry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        if (requestCode == RC_BUY)
        {

            Log.i(tag, "onActivityResult() - requestCode " + requestCode);

            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, data is expected to carry the purchase JSON.
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                Log.i(tag, "onActivityResult() - resultCode == RESULT_OK " + resultCode + ":" +Activity.RESULT_OK );
                JSONObject purchaseD = null;
                try {
                    purchaseD = new JSONObject(purchaseData);
                    String productID = purchaseD.getString("productId");
                    String orderID = purchaseD.getString("orderId");

                    Log.v("UserPurchase",purchaseD.toString());

                    // A recognised SKU grants premium: it sets a seven-day next check, writes a
                    // purchase record and opens ThanksActivity. finish() then removes this screen
                    // so Back does not return to it.
                    if (isProduct(productID)){
                        myPreferences.setLicence("premium");
                        myPreferences.setIsLicence(true);
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicence","premium");
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
                        UserPurchases myPurchase = new UserPurchases();
                        Calendar validTo = Calendar.getInstance();
                        validTo.add(Calendar.DATE, 7);
                        myPreferences.setNextCheck(validTo.getTimeInMillis());
                        myPurchase.user_gid=myPreferences.getUserIdentifier();
                        myPurchase.active=1;
                        myPurchase.purchased_platform="android";
                        myPurchase.order_number=orderID;
                        myPurchase.description="New purchase completed";
                        myPurchase.sku=productID;
                        myPurchase.insert_date=(int)(Calendar.getInstance().getTimeInMillis()/1000);
                        fbUserPurchases.write(myPurchase);
                        Intent mThanks=new Intent(this,ThanksActivity.class);
                        startActivity(mThanks);
                        finish();
                    }else{
                        // A purchase for an unrecognised SKU stores "free" both locally and in
                        // Firestore, then closes.
                        myPreferences.setLicence("free");
                        myPreferences.setIsLicence(true);
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicence","free");
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
                        finish();
                    }

                } catch (JSONException e) {
                    // Malformed purchase JSON stores nothing and leaves the screen open.
                    e.printStackTrace();
                }

            } else {
                // A cancelled or failed purchase stores "free" locally and in Firestore, and the
                // screen stays open.
                myPreferences.setLicence("free");
                myPreferences.setIsLicence(true);
                fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicence","free");
                fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
            }
        }else if (requestCode == RC_SUBSCRIBE){
            Log.i(tag, "onActivityResult() - requestCode " + requestCode);
            if (resultCode == Activity.RESULT_OK) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                JSONObject purchaseD = null;
                try {
                    purchaseD = new JSONObject(purchaseData);
                    String productID = purchaseD.getString("productId");
                    String orderID = purchaseD.getString("orderId");

                    Log.v("UserSubscription",purchaseD.toString());

                    // Same flow as the RC_BUY branch, but it stores "subscribe", marks the
                    // subscription active and computes the due date from purchaseTime.
                    if (isProduct(productID)){
                        myPreferences.setLicence("subscribe");
                        myPreferences.setIsLicence(true);
                        myPreferences.setIsSubscriptionActive(true);
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicence","subscribe");
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefSubscriptionActive",Boolean.TRUE);
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
                        UserPurchases myPurchase = new UserPurchases();
                        // The due date is the purchaseTime plus one calendar month, the same
                        // calculation VerifySubscriptionTask uses.
                        Calendar thisNextCheck=Calendar.getInstance();
                        thisNextCheck.setTimeInMillis(purchaseD.getLong("purchaseTime"));
                        thisNextCheck.add(Calendar.MONTH, 1);
                        myPreferences.setNextCheck(thisNextCheck.getTimeInMillis());
                        myPreferences.setSubscriptionDueDate(thisNextCheck.getTimeInMillis());
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefSubscriptionDue",thisNextCheck.getTimeInMillis());
                        myPurchase.user_gid=myPreferences.getUserIdentifier();
                        myPurchase.active=1;
                        myPurchase.purchased_platform="android";
                        myPurchase.order_number=orderID;
                        myPurchase.description="New Subscription";
                        myPurchase.sku=productID;
                        myPurchase.insert_date=(int)(Calendar.getInstance().getTimeInMillis()/1000);
                        fbUserPurchases.write(myPurchase);
                        Intent mThanks=new Intent(this,ThanksActivity.class);
                        startActivity(mThanks);
                        finish();
                    }else{
                        myPreferences.setLicence("free");
                        myPreferences.setIsLicence(true);
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicence","free");
                        fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                myPreferences.setLicence("free");
                myPreferences.setIsLicence(true);
                fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicence","free");
                fbPreferences.updateThisPref(myPreferences.getUserIdentifier(),"prefLicenceChecked", Boolean.TRUE);
            }
        }

        // super is called for every request code, so codes this screen does not own still reach
        // the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the UI, fills the product list, wires the controls and finally binds the billing
     * service, whose connection callback starts the price loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreferences=new MyPreferences(getApplicationContext());

        mISaveMoneyApplication = (ISaveMoneyApplication) this.getApplicationContext();
        setContentView(R.layout.activity_unlock_features);
        // Set a Toolbar to replace the ActionBar.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Get a support ActionBar corresponding to this toolbar


        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.upgrade_title));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        // The two one-time products are added before binding, so ProductDetailsTask finds both
        // codes when the connection arrives.
        InAppProduct premium=new InAppProduct();
        premium.code=productID;
        inAppProducts.add(premium);

        InAppProduct premiumDiscount=new InAppProduct();
        premiumDiscount.code=productDiscountID;
        inAppProducts.add(premiumDiscount);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mUpgradeNow=(Button) findViewById(R.id.upgrade_now);
        mSubscribeNow=(Button) findViewById(R.id.subscribe_now);

        mVerifyLicence=(Button) findViewById(R.id.verify_licence);
        mPromoCode=(EditText) findViewById(R.id.promo_code);
        discountPrint=(TextView) findViewById(R.id.discountPrint);
        final TextView mDiscountDisplay=(TextView) findViewById(R.id.discount_display);

        mFeatures = getResources().getStringArray(R.array.pro_features);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new FeaturesPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        PageIndicatorView pageIndicatorView = findViewById(R.id.feature_page_indicator);
        pageIndicatorView.setViewPager(mPager);
        mPager.setCurrentItem(mIndexFeature);
        // Rotates the carousel every 5 seconds.
        pageSwitcher(5);
        mDiscountDisplay.setText("");
        mSubscribeNow.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                animate(v);
                // The subscribe button always buys subscriptionID; the promo code has no effect on
                // it.
                new SubscribePurchaseTask().execute(new String[]{subscriptionID});
            }
        });

        mUpgradeNow.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                animate(v);
                // SELCTED_PRODUCT is read at click time, so a promo code entered beforehand
                // switches the purchase to the discount SKU.
                new ProductPurchaseTask().execute(new String[]{SELCTED_PRODUCT});
            }
        });

        mVerifyLicence.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                checkLicence();
            }
        });
        // Re-evaluates the promo code on every text change, switches the selected SKU and
        // refreshes the buy label and the struck-through price.
        mPromoCode.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {     }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {     }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                Log.v("TxtProme",s.toString());
                // The comparison is case-insensitive and needs the whole field to match, so a
                // lowercase entry of the code also applies the discount.
                if(PROMO_CODE_30.toUpperCase().equals(s.toString().toUpperCase()))
                {
                    mDiscountDisplay.setText(getString(R.string.discount_30percent));
                    SELCTED_PRODUCT=productDiscountID;
                    updatePrice();

                }else{
                    Log.v("TxtProme","no "+s.toString());
                    // Any non-matching text, including an emptied field, shows "-" and returns to
                    // the regular SKU.
                    mDiscountDisplay.setText("-");
                    SELCTED_PRODUCT=productID;
                    updatePrice();

                }
            }
        });

        myPreferences = new MyPreferences(getApplicationContext());
        // All three Firestore helpers share this one FirebaseFirestore instance.
        mDatabase=FirebaseFirestore.getInstance();
        fbUser=new FbUser(mDatabase);
        fbUserPurchases = new FbUserPurchases(mDatabase);
        fbPreferences=new FbPreferences(mDatabase);
        // binding
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package makes it explicit, which bindService
        // requires for service intents on Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        // blnBind records whether the bind request was accepted; checkLicence does nothing when it
        // was not.
        blnBind = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);



        // tag is set before any click or service callback can reach the tasks that log with it,
        // since both arrive on the main thread after onCreate returns.
        tag = "in_app_billing_ex";

    }
    private String tag;
    /**
     * Writes the selected SKU's fetched price onto the buy button, and shows the regular price
     * struck through when the selected SKU costs less.
     */
    private void updatePrice()
    {
        // Hidden first, so switching back from the discount SKU removes the struck-through price.
        discountPrint.setVisibility(View.GONE);
        for (InAppProduct inA : inAppProducts)
        {
            if (inA.code.equals(SELCTED_PRODUCT))
            {
                mUpgradeNow.setText("("+inA.price+") "+getString(R.string.buy_now));

                // show the original price struck through when the selected product is cheaper
                if (inA.realPrice<normalPrice)
                {
                    discountPrint.setVisibility(View.VISIBLE);
                    discountPrint.setText(getString(R.string.original_price)+normalPriceStr);
                    // OR-ing in the flag keeps the view's existing paint flags. For example, a
                    // discount realPrice of 1.39 against a normalPrice of 1.99 shows the original
                    // price struck through.
                    discountPrint.setPaintFlags(discountPrint.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        }

    }

    /**
     * Returns true for any of the three SKUs, one-time or subscription, and false for anything
     * else, including null.
     */
    public boolean isProduct(String id)
    {
        if (productID.equals(id)){
            return true;
        }else if (productDiscountID.equals(id)){
            return true;
        }else if (subscriptionID.equals(id)) {
            return true;
        }else{
            return false;
        }
    }


    @Override
    public void onFragmentInteraction(Bundle args) {
        int i = args.getInt("action");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks which kind of licence to verify, but only once the bind succeeded and the service is
     * connected; otherwise the click is ignored with no feedback.
     */
    private void checkLicence()
    {
        if (!blnBind) return;
        if (mService == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setTitle(getString(R.string.verify_title));
        builder.setMessage(
                getString(R.string.verify_body));
        builder.setPositiveButton(
                getString(R.string.verify_product),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // The positive button checks one-time purchases, and the negative button
                        // below checks subscriptions.
                        new VerifyProductTask().execute();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.verify_subscription),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int id) {
                        new VerifySubscriptionTask().execute();
                    }
                });

        builder.create().show();
    }

    /**
     * One one-time SKU and its fetched prices. code is set in onCreate, and ProductDetailsTask
     * fills price (display string) and realPrice (amount).
     */
    public class InAppProduct
    {
        public String code;
        public String price;
        public String name;
        public double realPrice;
    }

    /**
     * Supplies the two carousel pages. Each page gets a bundle of feature strings taken from the
     * pro_features array.
     */
    private class FeaturesPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public FeaturesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundleCont=new Bundle();

            // Page 0 receives features 0 to 4 under mContent1 to mContent5, and page 1 receives
            // features 5 to 8 under mContent1 to mContent4, so the array needs at least nine
            // entries.
            if(position==0){
                bundleCont.putString("mContent1",mFeatures[0]);
                bundleCont.putString("mContent2",mFeatures[1]);
                bundleCont.putString("mContent3",mFeatures[2]);
                bundleCont.putString("mContent4",mFeatures[3]);
                bundleCont.putString("mContent5",mFeatures[4]);
                return FeaturesSlidePageFragment.newInstance(bundleCont);
            }else{
                bundleCont.putString("mContent1",mFeatures[5]);
                bundleCont.putString("mContent2",mFeatures[6]);
                bundleCont.putString("mContent3",mFeatures[7]);
                bundleCont.putString("mContent4",mFeatures[8]);
                return FeaturesSlidePageFragment.newInstance(bundleCont);
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Index of the page the timer will show next.
     */
    int page=0;
    /**
     * Starts a repeating page switch every given number of seconds, with no initial delay.
     */
    public void pageSwitcher(int seconds) {
        // Timer runs its tasks on its own background thread, at a fixed rate of seconds * 1000 ms.
        timer = new Timer(); // At this line a new Thread will be created
        timer.scheduleAtFixedRate(new PageSwitchTimerTask(), 0, seconds * 1000);
    }

    class PageSwitchTimerTask extends TimerTask {

        @Override
        public void run() {
            // ViewPager may only be changed on the main thread, so the timer thread posts the
            // change there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPager.setCurrentItem(page);
                    // With NUM_PAGES 2, the shown pages go 0, 1, 0, 1, and so on, one step per
                    // tick.
                    page = (page + 1) % NUM_PAGES;
                }
            });
        }
    }
}
