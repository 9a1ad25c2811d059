/*
 * Drives the sticker library from the home screen, with stickers served from a local folder
 * through a system property. The test takes the intent that home starts for a result, builds the
 * library from it, and taps list items by adapter position. A VIP item opens the subscription
 * screen and leaves the library open. A free item downloads the sticker and finishes the library
 * with its group and id.
 */
package com.velritia.collage.stickers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.ui.main.SubscriptionActivity;
import com.velritia.collagemaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerLibActivityTest {

    @Before
    public void serveStickers() {
        // An absolute path is used so the served folder resolves independently of the working
        // directory.
        System.setProperty("firebase.local.dir", new File("firebase-local").getAbsolutePath());
    }

    @After
    public void stopServing() {
        System.clearProperty("firebase.local.dir");
    }

    @Test
    public void aFreeStickerIsDownloadedAndReturnedToTheHomeAVipOneOpensTheSubscription() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_sticker_lib).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Home starts the library for a result with request code 1001.
        assertEquals(1001, started.requestCode);
        assertEquals(StickerLibActivity.class.getName(), started.intent.getComponent().getClassName());

        StickerLibActivity library = Robolectric.buildActivity(StickerLibActivity.class, started.intent).setup().get();
        // Idling lets the remote categories load and the list fill before its items are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = library.findViewById(R.id.recycler_view);
        // the remote categories replace the bundled ones: Warm 101-103, Cool 201-203, Mixed 103 201
        assertEquals(3 + 3 + 3 + 2, list.getAdapter().getItemCount());
        // header, 101, 102, 103, header, 201 ...; Cool is VIP and billing is unpaid
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.iv_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An unpaid tap on a VIP item opens the subscription screen and does not close the library
        // or download a sticker.
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        assertFalse(library.isFinishing());
        assertFalse(StickerHelper.getInstance().isStickerExists(202));

        // Position 3 is sticker 103, the last item under the first header.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        Intent result = shadowOf(library).getResultIntent();
        // The result carries group 1 and resource id 103, and the sticker is now on the device.
        assertEquals(1, result.getIntExtra("group_key", 0));
        assertEquals(103, result.getIntExtra("rid_key", 0));
        assertTrue(StickerHelper.getInstance().isStickerExists(103));
    }
}
