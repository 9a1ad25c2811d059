/*
 * Follows the subscription entry from the home screen into SubscriptionActivity and through a
 * purchase that the billing layer reports as cancelled. The screen is built from the very intent
 * the home button started. A listener on the shared BillingManager instance captures the purchase
 * result as one string.
 */
package com.velritia.collage.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.prisavia.billinglib.BillingManager;
import com.velritia.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vip.VipChecker;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Test
    public void homeEntryOpensTheOfferWhoseFlowEndsUnbought() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_subscription).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), started.getComponent().getClassName());

        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, started).setup().get();
        ViewGroup offers = screen.findViewById(R.id.subscription_offers);
        // More than one offer row is needed, since the click goes to the second child.
        assertTrue(offers.getChildCount() > 1);
        String[] result = new String[1];
        BillingManager.BillingCallback callback = new BillingManager.PurchaseListenerAdapter() {
            @Override
            public void onPurchaseResult(boolean success, String productId, String error) {
                // The array lets the anonymous listener hand its result back to the test.
                result[0] = success + " " + productId + " " + error;
            }
        };
        BillingManager.getInstance().addListener(callback);
        offers.getChildAt(1).performClick();
        // Delivers the purchase result posted to the main looper before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled flow reports failure for the subscription product and leaves the user
        // without VIP.
        assertEquals("false " + VipChecker.SUBSCRIPTION_ID + " USER_CANCELED", result[0]);
        assertFalse(VipChecker.isVip(screen));
        // The listener is removed from the singleton so it does not receive results in other
        // tests.
        BillingManager.getInstance().removeListener(callback);
    }
}
