// Stand-in for the Play billing client: no products and no purchase unless a test sets them.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    /**
     * These are static, so all clients share one catalogue and one held purchase until a test hook
     * resets them; the library reads both from Google Play.
     */
    private static List<ProductDetails> products = new ArrayList<>();
    private static Purchase nextPurchase;
    private static Purchase purchase;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener<List<Purchase>> purchasesUpdatedListener;

    /** Receives a response code and the result on the main thread. */
    public interface Listener<T> {
        void onResponse(int responseCode, T result);
    }

    public BillingClient(Listener<List<Purchase>> purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test hook: the products on sale. */
    public static void setTestProducts(List<ProductDetails> testProducts) {
        products = new ArrayList<>(testProducts);
    }

    /** Test hook: the purchase the next billing flow of its product completes with; none is held till then. */
    public static void setTestPurchase(Purchase testPurchase) {
        nextPurchase = testPurchase;
        purchase = null;
    }

    private <T> void respond(Listener<T> listener, int responseCode, T result) {
        handler.post(() -> listener.onResponse(responseCode, result));
    }

    public void startConnection(Listener<Void> listener) {
        // The connection always reports OK; the library can report the service as unavailable or
        // disconnected.
        respond(listener, OK, null);
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public void queryProductDetailsAsync(List<String> productIds, Listener<List<ProductDetails>> listener) {
        List<ProductDetails> result = new ArrayList<>();
        for (ProductDetails product : products) {
            if (productIds.contains(product.getProductId())) {
                result.add(product);
            }
        }
        respond(listener, OK, result);
    }

    public void queryPurchasesAsync(Listener<List<Purchase>> listener) {
        respond(listener, OK, purchase == null ? new ArrayList<>() : Collections.singletonList(purchase));
    }

    /**
     * Shows no payment sheet: the flow completes with the test's purchase of this product, which
     * then replaces the held one, or else the user cancels. The replacement mode only decides the
     * charges, which this stand-in does not make.
     */
    public void launchBillingFlow(Activity activity, ProductDetails productDetails, int replacementMode) {
        if (!products.contains(productDetails)) {
            return;
        }
        if (nextPurchase != null && nextPurchase.getProducts().contains(productDetails.getProductId())) {
            purchase = nextPurchase;
            nextPurchase = null;
            respond(purchasesUpdatedListener, OK, Collections.singletonList(purchase));
        } else {
            respond(purchasesUpdatedListener, USER_CANCELED, null);
        }
    }

    public void acknowledgePurchase(String purchaseToken) {
        if (purchase != null && purchase.getPurchaseToken().equals(purchaseToken)) {
            purchase.acknowledged = true;
        }
    }
}
