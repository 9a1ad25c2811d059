package vip;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisavia.billinglib.BillingManager;
import com.velritia.collage.App;

import java.util.ArrayList;

/**
 * The user's VIP, rating and save state, kept in preferences. VIP is set only from what the billing
 * side reports: an owned subscription or a finished purchase.
 */
public class VipChecker {
    public static final String SUBSCRIPTION_ID = "collage_vip";
    /**
     * VIP, rating and save count share this one file, so clearing it resets all of them.
     */
    private static final String PREFS = "VipChecker";

    private static final BillingManager.BillingCallback BILLING_LISTENER = new BillingManager.PurchaseListenerAdapter() {
        @Override
        public void onQueryPurchases(boolean success, ArrayList<String> products, String error) {
            // Each query replaces the stored flag, so a query that reports false clears VIP set
            // earlier.
            prefs(App.getAppContext()).edit().putBoolean("vip", success).apply();
        }

        @Override
        public void onPurchaseResult(boolean success, String productId, String error) {
            // A failed purchase leaves the flag as it was.
            if (success) prefs(App.getAppContext()).edit().putBoolean("vip", true).apply();
        }
    };

    /** Connects billing for the subscription; its reports of owned purchases set the VIP state. */
    public static void init(Context context) {
        BillingManager.getInstance().addSubscriptionId(SUBSCRIPTION_ID).addListener(BILLING_LISTENER).init(context, "");
    }

    public static boolean isVip(Context context) {
        return prefs(context).getBoolean("vip", false);
    }

    public static int getVipLevel(Context context) {
        // The only levels are 1 (VIP) and 0.
        return isVip(context) ? 1 : 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the user rated, answered the rate dialog, and how often it was shown. */
    public static class RateDialogHelper {
        /**
         * The limit is reached after the fifth prompt. The counter keeps growing past it.
         */
        private static final int MAX_PROMPTS = 5;

        public static boolean hasRated(Context context) {
            return prefs(context).getBoolean("rated", false);
        }

        public static void markRated(Context context) {
            prefs(context).edit().putBoolean("rated", true).apply();
        }

        public static void markRatePrompted(Context context) {
            prefs(context).edit().putInt("rate_prompts", prefs(context).getInt("rate_prompts", 0) + 1).apply();
        }

        public static boolean isRateLimited(Context context) {
            return prefs(context).getInt("rate_prompts", 0) >= MAX_PROMPTS;
        }

        /** The user answered the dialog: rated in the store or sent feedback. */
        public static boolean isRateDismissed(Context context) {
            return prefs(context).getBoolean("rate_answered", false);
        }

        public static void onRatedInStore(Context context) {
            // Rating in the store sets both flags. Sending feedback sets only rate_answered, so
            // hasRated stays false.
            prefs(context).edit().putBoolean("rated", true).putBoolean("rate_answered", true).apply();
        }

        public static void onFeedbackSent(Context context) {
            prefs(context).edit().putBoolean("rate_answered", true).apply();
        }
    }

    public static class SaveCounter {
        public static void recordSave(Context context) {
            prefs(context).edit().putInt("save_count", getSaveCount(context) + 1).apply();
        }

        public static int getSaveCount(Context context) {
            return prefs(context).getInt("save_count", 0);
        }
    }
}
