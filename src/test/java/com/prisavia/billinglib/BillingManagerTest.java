/*
 * Checks that VIP is granted only when the test store owns a purchased copy of the subscription.
 * The test store's owned list is edited between purchase queries. Idling the main looper lets the
 * billing callbacks reach VipChecker, whose stored flag is then read.
 */
package com.prisavia.billinglib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velritia.collage.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import vip.VipChecker;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @After
    public void clearStore() {
        // The owned store is static, so it is cleared to keep purchases from leaking into other
        // tests.
        BillingClient.OWNED_FOR_TESTS.clear();
    }

    @Test
    public void vipOnlyForAPurchasedSubscriptionTheTestOwns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Idling first lets the billing work started with the app finish before the initial
        // non-VIP check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VipChecker.isVip(context));

        ArrayList<Purchase> owned = new ArrayList<>();
        BillingClient.OWNED_FOR_TESTS.put("subs", owned);
        owned.add(purchase(4));
        BillingManager.getInstance().queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a pending purchase is not owned", VipChecker.isVip(context));

        // The same list object is kept in the store, so replacing the entry changes what the next
        // query sees.
        owned.set(0, purchase(0));
        BillingManager.getInstance().queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VipChecker.isVip(context));
        assertTrue(App.isVipUser());
    }

    /** A subscription purchase in the given state (0 purchased, 4 pending). */
    public static Purchase purchase(int state) throws Exception {
        // The Purchase is built from a JSON body carrying the subscription id, a token and the
        // given state, with an empty signature.
        return new Purchase("{\"productId\":\"" + VipChecker.SUBSCRIPTION_ID + "\",\"purchaseToken\":\"t\",\"purchaseState\":" + state + "}", "");
    }
}
