/*
 * Connects this activity to the Play Billing client and keeps a pro-unlock flag in shared
 * preferences. connectBilling builds a client with a purchase-update listener and starts a
 * connection. Once setup reports OK, the setup listener requests the subscription and in-app SKU
 * details and then queries purchases already owned. Both purchase listeners apply one rule: a
 * purchased pro or yearly SKU sets billingState.proUnlocked, saves it and acknowledges the
 * purchase if needed. launchPurchaseFlow can only act after the subscription details have arrived.
 * Calling loadPrefs before connectBilling lets a stored unlock skip the connection entirely.
 */
package com.belsarix.barcodeinventorymanagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity
{
    // Billing support members

    // Persistent billing information stored in shared pref
    public static class BillingState
    {
        // True if pro version IAP is detected
        public boolean proUnlocked = false;

        /**
         * Stays null until the in-app SKU details response arrives, then holds whatever detail.b()
         * returned for the pro SKU.
         */
        public String proPrice = null;

        /**
         * Stays null until the subscription SKU details response arrives, then holds detail.b()
         * for the yearly SKU.
         */
        public String yearPrice = null;

        /**
         * Raised when a SKU detail value arrives non-null. Cleared when a purchase is found
         * purchased or pending, or when connectBilling finds the unlock already stored. savePrefs
         * does not write it, so it resets on every new instance.
         */
        public boolean pendingCheck;

        // The version number saved in shared pref
        public int storedVersion = 1;
    }

    /**
     * Shared by every listener below and by the preference methods; only proUnlocked and
     * storedVersion are written to the preferences.
     */
    protected BillingState billingState = new BillingState();

    // Google play api client object for IAP
    private BillingClient billingClient = null;

    // Details of the available SKUs queried from server
    private SkuDetails proSkuDetails;
    /**
     * launchPurchaseFlow needs this; it is set only by SkuDetailsListener when the subscription
     * SKU's details come back.
     */
    private SkuDetails yearSkuDetails = null;

    protected boolean billingInitialized = false;

    // Listener for purchase acknowledgement
    public class AcknowledgeListener implements AcknowledgePurchaseResponseListener
    {
        // Handle acknowledgement result
        public void onAcknowledgePurchaseResponse(BillingResult billingResult)
        {
        }
    }

    // Handle purchase state change event from server
    class PurchaseUpdateListener implements PurchasesUpdatedListener
    {
        /**
         * Runs after a purchase flow. OK and ITEM_ALREADY_OWNED are both treated as success, so
         * buying an item already owned still unlocks.
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
        {
            if(billingResult == null)
                return;

            // Any exception is swallowed, leaving billingState as far as it had been updated.
            try {
                int responseCode = billingResult.getResponseCode();

                // If the state is already owned...
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                        || responseCode == BillingClient.BillingResponseCode.OK)
                {
                    // A null or empty purchase list ends the callback without changing state.
                    if(purchases == null)
                        return;

                    int purchasesSize = purchases.size();
                    if (purchasesSize <= 0)
                        return;

                    for (int i = 0; i < purchasesSize; ++i) {
                        Purchase purchase = purchases.get(i);
                        if (purchase == null)
                            continue;

                        ArrayList<String> skus = purchase.getSkus();
                        if(skus == null)
                            continue;

                        int skuSize = skus.size();
                        for(int k = 0; k < skuSize; ++k)
                        {
                            String sku = skus.get(k);
                            if(sku == null)
                                continue;

                            // Either the one-time pro SKU or the yearly subscription SKU sets the
                            // same unlock flag; matching ignores case here.
                            if(sku.compareToIgnoreCase("com.belsarix.barcodeinventorymanagement.pro") == 0
                                    || sku.compareToIgnoreCase("com.belsarix.barcodeinventorymanagement.year") == 0)
                            {
                                int purchaseState = purchase.getPurchaseState();
                                if (purchaseState == Purchase.PurchaseState.PURCHASED)
                                {
                                    // The unlock is saved before acknowledging, so the stored flag
                                    // does not wait on the acknowledgement callback, which does
                                    // nothing with its result.
                                    billingState.proUnlocked = true;
                                    billingState.pendingCheck = false;
                                    savePrefs();
                                    // Only purchases Play reports as unacknowledged are
                                    // acknowledged; already acknowledged ones skip the call.
                                    if (!purchase.isAcknowledged()) {
                                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                        billingClient.acknowledgePurchase(params, new AcknowledgeListener());
                                    }
                                } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                                    billingState.pendingCheck = false;
                                    showToast("Your purchase is now pending. Its state will be checked again on every app restart.");
                                }
                                // Returns after the first matching SKU whatever its state, so
                                // later purchases in the list are not examined.
                                return;
                            }
                        }
                    }
                } else {
                    // nothing to do
                }
            }catch(Throwable t){}
        }
    }

    // Listener for existing purchases queries, used to restore purchases
    class PurchaseQueryListener implements PurchasesResponseListener
    {
        /**
         * Applies the same rule as onPurchasesUpdated to purchases the client reports as already
         * owned. queryExistingPurchases issues one query per SKU type, so this listener may run
         * twice.
         */
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list)
        {
            if(billingResult == null)
                return;

            try {
                int responseCode = billingResult.getResponseCode();
                if(responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                        && responseCode != BillingClient.BillingResponseCode.OK)
                    return;

                if(list == null)
                    return;

                int purchaseCount = list.size();
                if(purchaseCount <= 0)
                    return;

                for(int i=0; i < purchaseCount; ++i)
                {
                    Purchase purchase = list.get(i);
                    if(purchase == null)
                        continue;

                    ArrayList<String> skus = purchase.getSkus();
                    if(skus == null)
                        continue;

                    int skuSize = skus.size();

                    for(int k = 0; k < skuSize; ++k)
                    {
                        String sku = skus.get(k);
                        if(sku == null)
                            continue;

                        if(sku.compareToIgnoreCase("com.belsarix.barcodeinventorymanagement.pro") == 0
                                || sku.compareToIgnoreCase("com.belsarix.barcodeinventorymanagement.year") == 0) {

                            int purchaseState = purchase.getPurchaseState();
                            if (purchaseState == Purchase.PurchaseState.PURCHASED)
                            {
                                billingState.proUnlocked = true;
                                billingState.pendingCheck = false;
                                savePrefs();
                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    billingClient.acknowledgePurchase(params, new AcknowledgeListener());
                                }
                            } else if (purchaseState == Purchase.PurchaseState.PENDING)
                            {
                                billingState.pendingCheck = false;
                                showToast("Your purchase is now pending. Its state will be checked again on every app restart.");
                            }
                            // As in the update listener, the first matching SKU ends the scan even
                            // when its state is neither purchased nor pending.
                            return;
                        }
                    }
                }

                return;
            }catch(Throwable t){}

            return;
        }
    }

    // Listener for SkuDetailsQueryResponse
    public class SkuDetailsListener implements SkuDetailsResponseListener
    {
        /**
         * Each detail query registers its own instance. Each response fills only the fields of the
         * SKU it contains, so the subscription and in-app replies can arrive in either order.
         */
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details)
        {
            if(billingResult == null)
                return;

            try {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;

                if(details == null)
                    return;

                int skuCount = details.size();
                for(int i=0; i<skuCount; ++i)
                {
                    SkuDetails detail = details.get(i);
                    if(detail == null)
                        continue;

                    String sku = detail.getSku();
                    if(sku == null)
                        continue;

                    // Matching is exact and case-sensitive here, unlike the case-insensitive
                    // checks in the purchase listeners.
                    if(sku.equals("com.belsarix.barcodeinventorymanagement.pro")) {
                        proSkuDetails = detail;
                        // pendingCheck is raised only when detail.b() returned a non-null value.
                        billingState.proPrice = detail.b();
                        if(billingState.proPrice != null) {
                            billingState.pendingCheck = true;
                        }
                    }
                    else if(sku.equals("com.belsarix.barcodeinventorymanagement.year")) {
                        yearSkuDetails = detail;
                        billingState.yearPrice = detail.b();
                        if (billingState.yearPrice != null) {
                            billingState.pendingCheck = true;
                        }
                    }
                }

            }catch(Throwable t){}
        }
    }

    // Listener to be called when setup is finished
    public class BillingSetupListener implements BillingClientStateListener
    {
        /**
         * Only an OK result starts the queries; any other result returns without querying
         * anything.
         */
        public void onBillingSetupFinished(BillingResult billingResult)
        {
            // The BillingClient is ready. You can query purchases here.
            if(billingResult == null)
                return;

            try {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;

                // All three calls are asynchronous, so their callbacks can arrive in any order
                // even though details are requested first.
                querySubscriptionDetails();
                queryProInAppDetails();
                queryExistingPurchases();
            }catch(Throwable t){}
        }

        public void onBillingServiceDisconnected()
        {
        }
    }

    /**
     * Requests details for the one-time pro SKU as an INAPP product. It does nothing while
     * billingClient is still null, which is the case before connectBilling or after a stored
     * unlock.
     */
    protected void queryProInAppDetails()
    {
        try {
            if (billingClient == null)
                return;

            ArrayList<String> idList = new ArrayList<String>();
            idList.add("com.belsarix.barcodeinventorymanagement.pro");
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(idList);
            builder.setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsListener());
        }catch(Throwable t){}
    }

    /**
     * Requests details for the yearly SKU as a SUBS product; the result is needed before
     * launchPurchaseFlow can act.
     */
    protected void querySubscriptionDetails()
    {
        try{
            if(billingClient == null)
                return;

            ArrayList<String> idList = new ArrayList<String>();
            idList.add("com.belsarix.barcodeinventorymanagement.year");
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(idList);
            builder.setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsListener());
        }catch(Throwable t){}
    }

    /**
     * Returns true only when the connectivity service returns non-null active network info; any
     * exception yields false.
     */
    protected boolean isNetworkAvailable()
    {
        boolean res = false;

        try{
            ConnectivityManager conman = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = conman.getActiveNetworkInfo();
            res = net != null;

        }catch(Throwable t){}

        return res;
    }

    // Connect and init billing client that can access google play services
    protected void connectBilling()
    {
        // An unlock already loaded from preferences returns before the client is created.
        // billingClient then stays null, so later queries and purchase launches return early.
        try{
            if(billingState.proUnlocked) {
                billingState.pendingCheck = false;
                return;
            }

            BillingClient.Builder builder = BillingClient.newBuilder(this);
            builder.setListener(new PurchaseUpdateListener());
            // Allows PENDING purchases, which the listeners report with a toast instead of
            // unlocking.
            builder.enablePendingPurchases();

            // Start connecting billing
            billingClient = builder.build();
            // startConnection returns at once; BillingSetupListener continues the sequence when
            // setup finishes.
            billingClient.startConnection(new BillingSetupListener());
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * When the keys are absent, the defaults give a locked state and version 1.
     */
    protected void loadPrefs()
    {
        try {
            SharedPreferences prefs = this.getSharedPreferences("BarcodeInventoryPrefs", Context.MODE_PRIVATE);

            // Get a boolean with the key "PROKEY" but defaults to false if not found
            billingState.proUnlocked = prefs.getBoolean("PROKEY", false);
            billingState.storedVersion = prefs.getInt("versionNum", 1);
        }catch(Throwable t){}
    }

    protected void savePrefs()
    {
        try {
            SharedPreferences prefs = this.getSharedPreferences("BarcodeInventoryPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Save an boolean to the preferences using the key "PROKEY"
            editor.putBoolean("PROKEY", billingState.proUnlocked);
            editor.putInt("versionNum", billingState.storedVersion);
            // commit writes synchronously, so the unlock is stored before the acknowledge call
            // that follows savePrefs in the listeners.
            editor.commit();
        }catch(Throwable t){}
    }

    /**
     * Only the subscription SKU is offered. Nothing happens until both the client and the yearly
     * SKU details exist.
     */
    protected void launchPurchaseFlow()
    {
        try{
            if(billingClient == null)
                return;

            if(yearSkuDetails == null)
                return;

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(yearSkuDetails);
            BillingFlowParams billingFlowParams = builder.build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        }catch(Throwable t){}
    }

    /**
     * Posts launchPurchaseFlow to the UI thread, so callers on other threads can start a purchase.
     */
    public void purchaseOnUiThread()
    {
        try{
            runOnUiThread(new Runnable() {
                public void run() {
                    launchPurchaseFlow();
                }
            });
        }catch(Throwable t){}
    }

    /**
     * Listener callbacks use this to report pending purchases; any failure to show the toast is
     * ignored.
     */
    public void showToast(String what)
    {
        try{
            Toast.makeText(this, what, Toast.LENGTH_LONG).show();
        }catch(Throwable t){}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-queries owned purchases on every resume. Before connectBilling has created the client, or
     * once unlocked, the query returns without doing anything.
     */
    @Override
    protected void onResume()
    {
        try {
            super.onResume();

            // Query existing purchases every time app is reactivated
            queryExistingPurchases();
        }catch(Throwable t){}
    }

    protected void queryExistingPurchases()
    {
        try {
            if(billingState.proUnlocked)
                return;

            if(billingClient == null)
                return;

            // Subscriptions are queried first, then in-app products, each with its own listener.
            // The proUnlocked check between the two sees only results that arrived before it,
            // since query results come back through callbacks.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchaseQueryListener());
            if(billingState.proUnlocked)
                return;

            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchaseQueryListener());
        }catch(Throwable t){}
    }
}
