/*
 * Wraps the Play Store billing service, version 3 of the bound AIDL interface, for one in-app
 * product that removes ads. The constructor binds the service, and the connection callback fills
 * mService later, so until the connection is made queryInapp and buyInApp do nothing and findBuy
 * returns false. queryInapp caches the product's price, and buyInApp starts a purchase only after
 * a price has been cached. The purchase result comes back through the activity and is passed to
 * result; unbind releases the binding.
 */
package com.garretia.teo.baby.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppService {

    /**
     * The activity's onActivityResult must match this request code before it hands the data to
     * result.
     */
    public static int IN_APP_REQUEST_CODE = 101;

    private static final String AD_REMOVEO_RODUCT_ID = "em_ad_remove";

    private String adRemovePrice;

    private IInAppBillingService mService;

    private Activity activity;

    /**
     * getInstance keeps the first instance it creates, so the Activity passed to later calls is
     * ignored and the binding stays tied to the first activity.
     */
    private static InAppService inAppService = null;

    /**
     * Tracks whether a binding is held, so unbind releases it at most once.
     */
    private boolean bind = false;

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing mService makes every billing method skip its work until the service
            // reconnects.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    public InAppService(Activity activity) {
        this.activity = activity;

        bind();
    }

    public static InAppService getInstance(Activity activity) {
        if(inAppService == null) {
            inAppService = new InAppService(activity);
        }

        return inAppService;
    }

    public void bind() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit; since Android 5.0, binding a service with
        // an implicit intent throws.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        bind = true;
    }

    public void queryInapp() {
        if (mService != null && activity != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> skuList = new ArrayList<String> ();
                    skuList.add(InAppService.AD_REMOVEO_RODUCT_ID);
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                    try {
                        // RESPONSE_CODE 0 is the billing API's success code; any other value
                        // leaves the cached price unchanged.
                        Bundle skuDetails = mService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
                        int response = skuDetails.getInt("RESPONSE_CODE");
                        if (response == 0) {
                            ArrayList<String> responseList
                                    = skuDetails.getStringArrayList("DETAILS_LIST");
                            for (String thisResponse : responseList) {
                                JSONObject object = new JSONObject(thisResponse);
                                String sku = object.getString("productId");
                                String price = object.getString("price");

                                // Only the price of the ad-removal product is kept; the price is
                                // the formatted text from the store, currency symbol included.
                                if (sku.equals(InAppService.AD_REMOVEO_RODUCT_ID)) {
                                    adRemovePrice = price;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, whether remote or in JSON parsing, is logged without
                        // detail, and adRemovePrice keeps its earlier value, which is null if no
                        // query has succeeded.
                        Log.e("IN_APP_QUERY_ERROR", "");
                    }

                }
            }).run();
        }
    }

    public void buyInApp() throws RemoteException, IntentSender.SendIntentException {
        // A null price means no query has succeeded yet, so the purchase flow is not started.
        if (adRemovePrice != null && mService != null && activity != null)  {
            Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), InAppService.AD_REMOVEO_RODUCT_ID, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ111");
            // The store returns the purchase screen as a PendingIntent, which is launched for a
            // result with IN_APP_REQUEST_CODE.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The three zeros are flagsMask, flagsValues and extraFlags, so no intent flags are
            // changed.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), InAppService.IN_APP_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        }
    }

    public boolean findBuy() {

        if (mService != null && activity != null)  {
            try {
                // The null continuation token asks for the first page of owned purchases only.
                Bundle ownedProducts  = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
                int response = ownedProducts.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus = ownedProducts.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList
                            = ownedProducts.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = 	ownedProducts.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    ownedProducts.getString("INAPP_CONTINUATION_TOKEN");

                    // The data, signature and SKU lists are parallel, so index i describes one
                    // purchase in all three; a matching SKU at any index means the product is
                    // owned.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        if(sku.equals(InAppService.AD_REMOVEO_RODUCT_ID)) {
                            return true;
                        }
                    }
                }

            } catch (RemoteException e) {
                // A remote failure gives false, the same as not owning the product, so callers
                // cannot tell the two apart.
                Log.e("IN_APP_FIND_ERROR", "");
            }
        }

        return false;
    }

    public boolean result(int resultCode, Intent data) {

        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        boolean result = false;
        // Any RESULT_OK whose purchase data parses as JSON with a productId yields true;
        // cancellation or a parse failure yields false.
        if(resultCode == Activity.RESULT_OK) {
            try {
                JSONObject jo = new JSONObject(purchaseData);
                String sku = jo.getString("productId");

                result = true;
                Log.d("IN_APP_RESULT", "You have bought the " + sku + ". Excellent choice");
            } catch (JSONException e) {
                Log.e("IN_APP_RESULT","Failed to parse purchase data.");
                Log.e("IN_APP_RESULT",e.getMessage());
                result = false;
            }
        }

        return result;
    }

    public void unbind() {
        // The service is unbound only while it is connected and bound.
        if (mServiceConn != null && mService != null && activity != null && bind) {
            activity.unbindService(mServiceConn);
            bind = false;
        }
    }

    /**
     * Returns the raw billing interface, which is null until the connection is made and again
     * after a disconnect.
     */
    public IInAppBillingService getmService() {
        return mService;
    }

    public ServiceConnection getmServiceConn() {
        return mServiceConn;
    }
}
