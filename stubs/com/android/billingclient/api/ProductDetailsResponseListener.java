// Stand-in for Google Play Billing's ProductDetailsResponseListener: gets the looked-up products.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> list);
}
