/*
 * Checks the home screen's poster lists with and without a served source. Setting the
 * firebase.local.dir system property to a folder path brings in three served posters; the After
 * method clears it so a following test sees only the bundled ones. openPosters taps the home
 * poster button and layOut idles the main looper and lays the list out at 1080×1920 so its rows
 * have view holders.
 */
package com.velritia.collage.ui.poster.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.collagemaker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PosterLibraryTest {

    @After
    public void stopServing() {
        System.clearProperty("firebase.local.dir");
    }

    private static RecyclerView openPosters(MainActivity home) {
        home.findViewById(R.id.btn_home_posters).performClick();
        return layOut(home);
    }

    private static RecyclerView layOut(MainActivity home) {
        // The tap's screen change is posted, so the looper is idled before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void homeListsTheBundledPostersWhenNothingIsServed() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the two bundled posters when nothing is served.
        assertEquals(2, openPosters(home).getAdapter().getItemCount());
    }

    @Test
    public void servedPosterDownloadsThroughStorageAndThenOpensTheEditor() throws Exception {
        System.setProperty("firebase.local.dir", new File("firebase-local").getAbsolutePath());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openPosters(home);
        // With the folder set, the list holds three rows instead of the two bundled ones.
        assertEquals(3, list.getAdapter().getItemCount());

        View cell = list.findViewHolderForAdapterPosition(0).itemView;
        // Before any download the row shows its state icon.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_state).getVisibility());
        cell.findViewById(R.id.iv_image).performClick();
        // The first tap starts a download; this polls up to 100 times at 50 ms until the manager
        // knows poster 30001.
        for (int i = 0; i < 100 && PosterInfoManager.getInstance().findPosterById(30001) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(PosterInfoManager.getInstance().findPosterById(30001));
        // The first tap only downloads; no editor has been started yet.
        assertNull(shadowOf(home).getNextStartedActivity());

        // A second tap on the now-downloaded poster opens the editor with its id as post_resid.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PosterComposeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(30001, started.getIntExtra("post_resid", 0));
    }

    @Test
    public void postersByPhotoCountAreGroupedUnderTheirSections() {
        System.setProperty("firebase.local.dir", new File("firebase-local").getAbsolutePath());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_poster_material).performClick();
        RecyclerView list = layOut(home);
        // nine headers; 30001 and 30003 hold one photo, 30002 two
        assertEquals(9 + 3, list.getAdapter().getItemCount());
        // Position 3 is the second header: the one-photo section's header is at 0 and its posters
        // 30001 and 30003 fill positions 1 and 2.
        TextView secondHeader = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_title);
        assertEquals("2 Photos", secondHeader.getText().toString());
    }
}
