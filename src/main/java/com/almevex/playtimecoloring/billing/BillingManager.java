/*
 * Everything starts from the connection callback. On OK it loads held purchases and, only inside
 * SubscriptionInfoActivity, the plan details. Both queried purchases and the results of
 * launchBillingFlow pass through onPurchasesUpdated to handlePurchase and then storeSubscription.
 * storeSubscription writes three Global values and refreshes the activity's plan backgrounds.
 * endConnection releases the client.
 */
package com.almevex.playtimecoloring.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.activities.SubscriptionInfoActivity;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Connects to billing, restores the held subscription into Global and, for SubscriptionInfoActivity,
 * loads the plans and buys or changes them.
 */
public class BillingManager {

    // SubscriptionInfoActivity picks the plans by position: monthly 0, weekly 1, yearly 2.
    private static final List<String> PRODUCT_IDS = Arrays.asList(
            "playtimecoloring_subscription_monthly",
            "playtimecoloring_subscription_weekly",
            "playtimecoloring_subscription_yearly");

    private final Activity activity;
    private final BillingClient billingClient;

    public BillingManager(Activity activity) {
        this.activity = activity;
        // Results of purchase flows started by launchBillingFlow arrive in onPurchasesUpdated.
        billingClient = new BillingClient(this::onPurchasesUpdated);
        billingClient.startConnection((responseCode, result) -> {
            if (responseCode == BillingClient.OK) {
                queryPurchases();
                if (activity instanceof SubscriptionInfoActivity) {
                    queryProductDetails();
                }
            }
        });
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync((responseCode, purchases) -> {
            // Only a successful empty result clears the stored subscription. A failed query leaves
            // the stored values as they were.
            if (responseCode == BillingClient.OK && purchases.isEmpty()) {
                storeSubscription(null);
            }
            onPurchasesUpdated(responseCode, purchases);
        });
    }

    private void queryProductDetails() {
        billingClient.queryProductDetailsAsync(PRODUCT_IDS, (responseCode, productDetailsList) -> {
            if (responseCode == BillingClient.OK) {
                // Sorting by index in PRODUCT_IDS puts monthly, weekly and yearly at 0, 1 and 2.
                // An id missing from the list gets -1 and sorts first.
                productDetailsList.sort(Comparator.comparingInt(p -> PRODUCT_IDS.indexOf(p.getProductId())));
                ((SubscriptionInfoActivity) activity).getProductDetailsList(productDetailsList);
            }
        });
    }

    /** Buys the plan, or changes the held plan to it with the given replacement mode. */
    public void launchBillingFlow(ProductDetails productDetails, int replacementMode) {
        billingClient.launchBillingFlow(activity, productDetails, replacementMode);
    }

    private void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(purchase.getPurchaseToken());
        }
        // Only each purchase's first product is stored, so with several purchases the last one
        // handled wins.
        storeSubscription(purchase.getProducts().get(0));
    }

    private void storeSubscription(String productId) {
        // A null id stores no subscription, a null old SKU and weekly false. Weekly is true only
        // for the weekly id.
        Global.setSubscription(activity, productId != null);
        Global.setSubscriptionOldSku(activity, productId);
        Global.setSubscriptionWeekly(activity, PRODUCT_IDS.get(1).equals(productId));
        if (activity instanceof SubscriptionInfoActivity) {
            ((SubscriptionInfoActivity) activity).initActiveBackgroundResource();
        }
    }

    public void endConnection() {
        billingClient.endConnection();
    }
}
