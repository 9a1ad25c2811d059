/*
 * Lists subscription products as buttons. onCreate registers a callback with BillingManager and
 * asks for all product details. The callback builds one button per product, and a tap starts that
 * product's subscription flow. The callback is removed in onDestroy so that the manager stops
 * calling into a finished screen.
 */
package com.velritia.collage.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.ProductDetails;
import com.prisavia.billinglib.BillingManager;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collagemaker.R;

import java.util.List;

/**
 * The subscription offers that BillingManager reports, one button each, which starts its purchase flow.
 */
public class SubscriptionActivity extends BaseActivity {

    private final BillingManager.BillingCallback callback = new BillingManager.PurchaseListenerAdapter() {
        @Override
        public void onProductDetails(boolean success, List<ProductDetails> detailsList, String error) {
            // A failed query shows no offers; runOnUiThread lets the report arrive from any thread
            // before views are touched.
            if (success) runOnUiThread(() -> showOffers(detailsList));
        }
    };

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SubscriptionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        BillingManager.getInstance().addListener(callback).queryAllProductDetails();
    }

    @Override
    protected void onDestroy() {
        BillingManager.getInstance().removeListener(callback);
        super.onDestroy();
    }

    private void showOffers(List<ProductDetails> detailsList) {
        LinearLayout offers = findViewById(R.id.subscription_offers);
        for (ProductDetails details : detailsList) {
            Button offer = new Button(this);
            // The label combines the product id with the first value of the price pair.
            offer.setText(getString(R.string.subscription_offer, details.getProductId(), BillingManager.getInstance().getPricePair(details).first));
            offer.setOnClickListener(v -> BillingManager.getInstance().launchSubscriptionFlow(this, details.getProductId()));
            offers.addView(offer);
        }
    }
}
