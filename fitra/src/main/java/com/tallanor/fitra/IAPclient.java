/*
 * Wraps the Play Billing client for one yearly subscription product and copies its state into
 * MainActivity fields and preferences. The constructor builds the client and connects. A
 * successful connection queries owned subscriptions, and each reply either saves the purchase
 * (stopping ads) or clears the stored data (restarting ads). Purchase updates are acknowledged
 * when needed and then trigger the same owned-subscription query, so saving and clearing happen
 * only through that query. getProducts must finish before startPurchase, because it fills in the
 * product details the billing flow needs, and connection results are published through static
 * fields.
 */
package com.tallanor.fitra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class IAPclient {
    private BillingClient billingClient;
    final static int PURCHASE_CONST = 10001;
    /**
     * Product id that purchases and product-detail results are filtered against; for purchases
     * only the first product listed is compared.
     */
    private final String PROD_ID = "fitra_base_1year_subscr";
    /**
     * Details of the subscription from the last getProducts reply; it stays null until a reply
     * arrives with a matching product, and startPurchase does nothing while it is null.
     */
    ProductDetails product;
    public static boolean isSupportIap; // false: не поддерживается покупка из приложения
    /**
     * Holds a string resource id describing a connection or product error, or 0 after a successful
     * connection.
     */
    public static  int iapErrCode;
    /**
     * Raw billing response code for connection results other than OK and BILLING_UNAVAILABLE; it
     * is reset to 0 on OK.
     */
    public static  int iapErrCodeOther;
    Context context;
    MainActivity ma;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * Filled from the product-details reply and cleared at the start of each getProducts call, so
     * entries do not pile up across calls.
     */
    public List<SubscriptionInfo> subscriptionInfoList = new ArrayList<>();
    /**
     * Token of the last saved purchase, also persisted under the SubscrPurchToken key.
     */
    public String subPurchToken;
    public String subscrName;
    public String subscrPrice;

    /**
     * Display record for one offered subscription; getProducts fills only name, info and price.
     */
    public class SubscriptionInfo {
        String name;
        String info;
        String price;
        Long expDate; // дата окончания подписки
        boolean autoRenewable;
        boolean isSubscribed;
    }

    /**
     * Keeps the application context for the billing client and the Play Store intent. The activity
     * is cast, so it must be a MainActivity. setup must run before startConnection because it
     * creates the client that startConnection uses.
     */
    public IAPclient(Activity activity)  {
        context = activity.getApplicationContext();
        ma = (MainActivity) activity;
        setup();
        startConnection(); // знакомство с google
    }

    public void setup() {
        // Receives the results of the billing flow; non-OK results and null lists are ignored, so
        // a cancelled purchase changes nothing.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
        };

        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        };

        // enablePendingPurchases lets pending purchases be reported; handlePurchase skips them,
        // and the owned-subscription query only shows a toast for them.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }


    /**
     * Each preference is written only when it differs from the new field value, which avoids
     * repeated writes when the query runs again.
     */
    private void savePurchase(Purchase purchase) {
        ma.isSubscr = true;
        if (ma.prefs.getBoolean("Subscr", false) != ma.isSubscr) { // в памяти нет текущей записи
            ma.prefs.edit().putBoolean("Subscr", ma.isSubscr).apply();
        }
        // The expiry is estimated locally as purchase time plus 364 days: 364 × 86,400,000 ms =
        // 31,449,600,000 ms.
        ma.subscriptionExpDate = purchase.getPurchaseTime() + 31449600000L; // добавляем 364 дня
        if (ma.prefs.getLong("SubscrExpDate", 0) != ma.subscriptionExpDate) {
            ma.prefs.edit().putLong("SubscrExpDate", ma.subscriptionExpDate).apply();
        }
        subPurchToken = purchase.getPurchaseToken();
        if (!ma.prefs.getString("SubscrPurchToken", "").equals(subPurchToken)) { // в памяти нет текущей записи
            ma.prefs.edit().putString("SubscrPurchToken", subPurchToken).apply();
        }
        subscrName = ma.getResources().getString(R.string.subscr_year_name);
        if (!ma.prefs.getString("SubscrName", "").equals(subscrName)) { // в памяти нет текущей записи
            ma.prefs.edit().putString("SubscrName", subscrName).apply();
        }
        // Ads are stopped only if an ad client already exists; none is created here.
        if (ma.unityClient != null) ma.unityClient.stopAd();
    }

    /**
     * Reverses savePurchase: it clears the flag, token, expiry and name unconditionally, then
     * makes sure an ad client exists and starts ads.
     */
    private void deletePurchase() {

        ma.isSubscr = false;
        ma.prefs.edit().putBoolean("Subscr", false).apply();
        ma.prefs.edit().putString("SubscrPurchToken", "").apply();

        ma.subscriptionExpDate = 0;
        ma.prefs.edit().putLong("SubscrExpDate", 0).apply();

        ma.prefs.edit().putString("SubscrName", "").apply();
        if (ma.unityClient == null) ma.unityClient = new UnityClient(context, ma);
        ma.unityClient.startShowAds();
    }

    /**
     * Ignores purchases that are not completed and those for another product, acknowledges a new
     * purchase, then re-reads owned subscriptions so that saving goes through the same path as on
     * startup.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (!purchase.getProducts().get(0).equals(PROD_ID)) {
            return;
        }

        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // The acknowledgement runs asynchronously; the owned-subscription query below starts
            // without waiting for it.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
        queryOwnedSubscr(); // проверка подписки по данным Google
    }


    /**
     * Opens the connection to the Play billing service; the listener sets the static status fields
     * that tell the rest of the code whether in-app purchase is available.
     */
    public void startConnection() {
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                // Проверяем успешность подключения
                switch (billingResponseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        // Only an OK result marks billing as supported and clears both error
                        // fields before checking current subscriptions.
                        isSupportIap = true;
                        iapErrCodeOther = 0;
                        iapErrCode = 0;
                        queryOwnedSubscr();
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        iapErrCode = R.string.g_billing_unavailable;
                        break;
                    // Any other code is kept raw in iapErrCodeOther, and isSupportIap keeps its
                    // previous value.
                    default:
                        iapErrCodeOther = billingResponseCode;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection only clears the flag; nothing here reconnects.
                isSupportIap = false;
            }
        };
        billingClient.startConnection(billingClientStateListener);
    }

    public void queryOwnedSubscr() {
        // запрос имеющихся подписок из базы Google
        String sub = "subs";
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(sub)
                .build();

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A non-OK reply leaves stored state untouched, while an OK reply with no
                // subscriptions clears it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    if (list != null && !list.isEmpty()) {
                        for (Purchase purchase : list) {
                            // Each matching purchased entry saves the subscription and each entry
                            // for another product clears it, so when there are several entries the
                            // last of these decides the final state.
                            if (purchase.getProducts().get(0).equals(PROD_ID)) {
                                switch (purchase.getPurchaseState()) {
                                    case Purchase.PurchaseState.PURCHASED:
                                        savePurchase(purchase);
                                        break;
                                    case Purchase.PurchaseState.PENDING:

                                        // Pending and unknown states only inform the user and
                                        // leave stored subscription data as it is.
                                        Toast.makeText(ma, "Purchase is pending", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:

                                        Toast.makeText(ma, "Purchase has unknown state", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } else { // Подписки на этот продукт нет - возможно подписка просрочена и ее следует удалить!
                                deletePurchase();
                            }
                        }
                    } else { // Подписок нет вообще - возможно подписку следует удалить!
                        deletePurchase();
                    }
            }
        };
        billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }


    /**
     * Requests details of the single subscription product; the reply fills subscriptionInfoList
     * and product, then refreshes the subscription dialog if it is open.
     */
    public void getProducts() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PROD_ID)
            .setProductType(BillingClient.ProductType.SUBS)
            .build());
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
               .setProductList(productList)
               .build();

        // Cleared before the asynchronous query, so a failed or empty reply leaves no stale offer
        // and startPurchase stays inactive.
        subscriptionInfoList.clear();
        product = null;

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                int billingResponseCode = billingResult.getResponseCode();
                // Проверяем статус успешности выполнения
                switch (billingResponseCode) {
                    case BillingClient.BillingResponseCode.OK:
                      if (!list.isEmpty()) {
                          for (ProductDetails productDetails : list) {
                              if (productDetails.getProductId().equals(PROD_ID)) {
                                SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                                subscriptionInfo.name = productDetails.getName();
                                subscriptionInfo.info = productDetails.getDescription();
                                // Takes the formatted price of the first pricing phase of the
                                // first offer; startPurchase uses the same first offer for its
                                // token.
                                subscriptionInfo.price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                subscriptionInfoList.add(subscriptionInfo);
                                product = productDetails;
                              }
                          }
                      }
                      break;

                    // Only ITEM_UNAVAILABLE sets an error code; other failures fall through to the
                    // refresh below.
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        iapErrCode = R.string.h_iap_not_supported;
                        break;
                }
                // Runs for every response code, so an open dialog is redrawn even when the query
                // failed.
                updateSubscriptionInfo();
            }
        };
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    private void updateSubscriptionInfo() { // вывод информации о покупке
        //если диалог подписки находится на экране, то обновляем в нем информацию(там могла поменяться дата истечения подписки на экране
        FragmentManager supportFragmentManager = ma.getSupportFragmentManager();
        // The dialog is found by the tag it was shown with; if it is not on screen, nothing is
        // refreshed.
        Fragment subscrFragm = supportFragmentManager.findFragmentByTag("subscrpton");
        SubscrptionDialog subscrptionDialog;
        if (subscrFragm != null) {
            subscrptionDialog = (SubscrptionDialog) subscrFragm;
            // The refresh is posted to the UI thread because it changes dialog views.
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    subscrptionDialog.viewAvailableSubscriptions();
                }
            });
        }
    }

    /**
     * Starts the Play purchase screen for the first offer of the stored product. It needs a prior
     * successful getProducts, and the outcome arrives in the listener built in setup.
     */
    public void startPurchase() {
        if (product == null) return;
        ImmutableList productDetailsParamsList =
            ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product)
                    .setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build()
            );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(ma, billingFlowParams);
    }

    public void purchaseResult(int requestCode, Intent data) {
    }

    public void editSubscription() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        // Restricting the intent to the Play Store package opens its subscription management page
        // instead of a browser.
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }
}
