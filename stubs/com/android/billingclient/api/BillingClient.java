// Stand-in for Google Play Billing's BillingClient: there is no store here, so it connects, knows each
// asked-for product without offers, owns no purchase and every purchase flow ends cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Purchases the store reports as owned, by product type; only tests fill it. */
    public static final Map<String, List<Purchase>> OWNED_FOR_TESTS = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * In this stub, setup succeeds at once on the calling thread, before this method returns. The
     * library binds to the Play Store service and reports the result later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(0, ""));
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(0, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            list.add(new ProductDetails(product.productId, product.productType));
        }
        responseListener.onProductDetailsResponse(new BillingResult(0, ""), list);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = OWNED_FOR_TESTS.get(params.productType);
        responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), owned == null ? new ArrayList<>() : new ArrayList<>(owned));
    }

    /** No one can pay here: the flow ends as if the user cancelled it (USER_CANCELED). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(new BillingResult(1, "no store here"), null);
        return new BillingResult(0, "");
    }

    /**
     * Consuming here drops the token from every list in OWNED_FOR_TESTS, so a later
     * queryPurchasesAsync no longer returns it. The result is always OK, whatever the token, and
     * it arrives before this method returns.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        for (List<Purchase> owned : OWNED_FOR_TESTS.values()) {
            owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        }
        responseListener.onConsumeResponse(new BillingResult(0, ""), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(0, ""));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
