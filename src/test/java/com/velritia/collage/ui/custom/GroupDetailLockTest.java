package com.velritia.collage.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vip.VipChecker;

/** A background group's locks: the reward ad comes before the rating, the rating before the download. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailLockTest {

    private final List<Integer> downloads = new ArrayList<>();
    private final BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();

    private static GroupBaseInfo<PatternInfo> group(int id, boolean vip, boolean review) {
        GroupBaseInfo<PatternInfo> group = new GroupBaseInfo<>();
        group.groupId = id;
        group.isVip = vip;
        group.needReviewing = review;
        group.items = new ArrayList<>();
        return group;
    }

    private GroupDetailItemView clickRate(GroupBaseInfo<PatternInfo> group) {
        GroupDetailItemView view = new GroupDetailItemView(host);
        view.bindGroup(group, 2);
        view.setListener(new GroupDetailItemView.DetailListener() {
            @Override
            public void onUseGroup(int groupId) {
            }

            @Override
            public void onDownloadStateChanged(boolean succeed, int groupId) {
                downloads.add(groupId);
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onGroupClicked(int groupId, boolean downloaded) {
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.findViewById(R.id.btn_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void lockedUntilRatedOrUnlockedForItsKind() {
        GroupBaseInfo<PatternInfo> review = group(9101, false, true);
        GroupBaseInfo<PatternInfo> vip = group(9102, true, false);
        GroupDetailItemView view = new GroupDetailItemView(host);
        view.bindGroup(vip, 2);
        assertTrue(view.isLocked(review));
        assertTrue(view.isLocked(vip));
        FilterUnlocker.getInstance().addStickerResAdId(9102);
        assertTrue(view.isLocked(vip));
        FilterUnlocker.getInstance().addPatternAdId(9102);
        assertFalse(view.isLocked(vip));
        VipChecker.RateDialogHelper.markRated(host);
        assertFalse(view.isLocked(review));
    }

    @Test
    public void rewardAdComesBeforeTheRatingAndTheRatingBeforeTheDownload() {
        clickRate(group(9201, true, true));
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("adlock"));
        assertEquals(Arrays.asList(9201), downloads);

        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentByTag("adlock")).commitNow();
        clickRate(group(9202, false, true));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("adlock"));
        assertEquals(Arrays.asList(9201), downloads);

        VipChecker.RateDialogHelper.markRated(host);
        clickRate(group(9203, false, true));
        assertEquals(Arrays.asList(9201, 9203), downloads);
    }
}
