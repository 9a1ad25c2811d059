/*
 * Drives the filter store end to end under Robolectric: the home button that opens it, the row
 * states its list shows, and the ad and rating locks on a group's detail view. Filters are served
 * from a local firebase-local directory named through a system property. FilterManager's singleton
 * is dropped before and after each test, so every test builds it afresh against that setting. The
 * ad test reads the same asset config the store uses and sets one group's needAd flag to force
 * that lock.
 */
package com.velritia.collage.ui.custom.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterJsonParser;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.ui.custom.filter.view.FilterDetailItemView;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collagemaker.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import vip.VipChecker;

@RunWith(RobolectricTestRunner.class)
public class CustomFilterMaterialActivityTest {

    @Before
    public void serveFilters() {
        // Set before any FilterManager is created, since a cached instance would keep its earlier
        // source.
        System.setProperty("firebase.local.dir", "firebase-local");
        FilterManager.instance = null;
    }

    @After
    public void restore() {
        // Cleared, and the singleton dropped again, so later tests inherit neither this source nor
        // this manager.
        System.clearProperty("firebase.local.dir");
        FilterManager.instance = null;
    }

    private static void click(View view) throws InterruptedException {
        // Waits on the real clock, not the looper's, so a click guard reading wall time sees 510
        // ms since the last tap; the looper is then idled to run what the click posted.
        Thread.sleep(510);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeEntryOpensTheStore() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_filter_store).performClick();
        // The store is started for a result, so the home screen gets the chosen group back under
        // request code 1003.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CustomFilterMaterialActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1003, started.requestCode);
    }

    @Test
    public void rowsShowTheGroupStateAndUseReturnsTheGroup() throws Exception {
        CustomFilterMaterialActivity store = Robolectric.buildActivity(CustomFilterMaterialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = store.findViewById(R.id.filter_recycle_view);
        // An exact 480x800 measure and layout make the RecyclerView bind its rows; without them
        // getChildCount would be zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Three rows fit: one already usable, one to download and one behind a rating.
        assertEquals(3, list.getChildCount());
        assertEquals("Use", text(list.getChildAt(0), R.id.tv_download));
        assertEquals("Download", text(list.getChildAt(1), R.id.tv_download));
        assertEquals("Rate to unlock", text(list.getChildAt(2), R.id.tv_download));

        // Using a ready group ends the store with RESULT_OK and puts the group's id, here 114, in
        // the GroupId extra.
        click(list.getChildAt(0).findViewById(R.id.btn_download));
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals(114, shadowOf(store).getResultIntent().getIntExtra("GroupId", 0));
    }

    @Test
    public void adLockedGroupDownloadsWithoutAnAdAndRateLockedGroupAsksForARating() throws Exception {
        CustomFilterMaterialActivity store = Robolectric.buildActivity(CustomFilterMaterialActivity.class).setup().get();
        String json = AssetUtil.readAssetText(store, "json_filters_config.json");
        ArrayList<FilterGroup> groups = FilterJsonParser.parseFilterGroupList(new JSONObject(json));

        FilterGroup adGroup = groups.get(1);
        adGroup.needAd = true;
        FilterDetailItemView adPage = new FilterDetailItemView(store);
        adPage.setGroupInfo(adGroup);
        // With needAd set, the lock button asks for an ad rather than a rating.
        assertEquals("Watch an ad to unlock", text(adPage, R.id.tv_rate));
        click(adPage.findViewById(R.id.btn_rate));
        assertNotNull(store.getSupportFragmentManager().findFragmentByTag("adlock"));
        // The group arrives off the main thread, so the loop sleeps and drains the looper until
        // group 201 is registered or ten real seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (!FilterManager.getInstance().hasGroupId(201) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Use", text(adPage, R.id.tv_download));
        // The ad lock lets the group through but stores no FilterUnlocker entry for it.
        assertFalse(FilterUnlocker.getInstance().hasFilterUnlock(201));

        FilterDetailItemView ratePage = new FilterDetailItemView(store);
        ratePage.setGroupInfo(groups.get(2));
        assertEquals(View.VISIBLE, ratePage.findViewById(R.id.btn_rate).getVisibility());
        assertEquals("Rate to unlock", text(ratePage, R.id.tv_rate));
        // Clicking the rating lock marks the app as rated and hides the action for that group.
        click(ratePage.findViewById(R.id.btn_rate));
        assertTrue(VipChecker.RateDialogHelper.hasRated(store));
        assertFalse(ratePage.shouldShowAction(groups.get(2)));
    }
}
