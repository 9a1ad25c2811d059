/*
 * Checks under Robolectric how VipChecker's RateDialogHelper and SaveCounter keep their state for
 * the application context. In the first test, sending feedback marks the rate prompt dismissed but
 * does not count as rated; only onRatedInStore sets the rated flag there. The second test covers
 * markRated, the prompt limit and the save count.
 */
package vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vip.VipChecker.RateDialogHelper;

@RunWith(RobolectricTestRunner.class)
public class VipCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyRatingInTheStoreCountsAsRated() {
        RateDialogHelper.onFeedbackSent(context);
        assertTrue(RateDialogHelper.isRateDismissed(context));
        assertFalse(RateDialogHelper.hasRated(context));
        RateDialogHelper.onRatedInStore(context);
        assertTrue(RateDialogHelper.hasRated(context));
    }

    @Test
    public void rateLockOpensWhenMarkedAndPromptsStopAtTheLimit() {
        RateDialogHelper.markRated(context);
        assertTrue(RateDialogHelper.hasRated(context));
        // Four prompts stay under the limit and a fifth reaches it; this holds only if the prompt
        // count starts at zero for this test.
        for (int i = 0; i < 4; i++) RateDialogHelper.markRatePrompted(context);
        assertFalse(RateDialogHelper.isRateLimited(context));
        RateDialogHelper.markRatePrompted(context);
        assertTrue(RateDialogHelper.isRateLimited(context));
        VipChecker.SaveCounter.recordSave(context);
        VipChecker.SaveCounter.recordSave(context);
        assertEquals(2, VipChecker.SaveCounter.getSaveCount(context));
    }
}
