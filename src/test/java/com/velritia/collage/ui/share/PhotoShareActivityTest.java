/*
 * Checks the share screen reached after saving: which pictures it shows, where its buttons send
 * them and on which saves the rating prompt appears. savePicture writes a real bitmap through
 * PhotoStorage and returns its file Uri. A launch helper on PhotoShareActivity starts the screen
 * from home, and open builds that started intent into a live activity. Picture widths serve as
 * labels, so shownWidth tells which picture a gallery row holds.
 */
package com.velritia.collage.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import vip.VipChecker;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareActivityTest {
    /**
     * JUnit creates the class anew for each test, so every test gets its own home activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Uri savePicture(int width, int height) {
        File file = PhotoStorage.saveBitmapWithTimestamp(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        PhotoStorage.notifyMediaScanner(file.getAbsolutePath(), app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); // the next save gets another name
        return Uri.fromFile(file);
    }

    private Activity open() {
        // Builds the share screen from the intent home last started, so a launch must come right
        // before each call.
        Activity share = Robolectric.buildActivity(PhotoShareActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    private static int shownWidth(Activity share, int position) {
        RecyclerView gallery = share.findViewById(R.id.gallary_recycle_view);
        ImageView image = gallery.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_result);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private Activity openList() {
        // Two pictures in save order: 40×30 first, then 20×50.
        PhotoShareActivity.launchList(home, new ArrayList<>(Arrays.asList(savePicture(40, 30), savePicture(20, 50))));
        return open();
    }

    @Test
    public void singleAndListLaunchesShowTheirPicturesAndDoneGoesHome() {
        PhotoShareActivity.launchSingle(home, savePicture(40, 30));
        Activity single = open();
        assertEquals(1, ((RecyclerView) single.findViewById(R.id.gallary_recycle_view)).getAdapter().getItemCount());
        // The single launch shows the 40-wide picture and a single pro card.
        assertEquals(40, shownWidth(single, 0));
        assertEquals(1, ((ViewGroup) single.findViewById(R.id.container_pro_card)).getChildCount());

        Activity list = openList();
        // The list screen shows its pictures in reverse of the order passed in: the 20-wide
        // picture saved second sits at position 0.
        assertEquals(20, shownWidth(list, 0));
        assertEquals(40, shownWidth(list, 1));

        list.findViewById(R.id.btn_complete).performClick();
        Intent done = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), done.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other bits set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, done.getFlags());
    }

    @Test
    public void moreSendsThePicturesContentUrisThroughTheChooser() throws Exception {
        Activity share = openList();
        share.findViewById(R.id.btn_share_more).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // More wraps a send-multiple intent in the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Each stream is a content Uri under the app's file provider authority, not the file Uri
        // that savePicture returned.
        for (Uri uri : uris) assertEquals("com.velritia.instoryeditor.fileprovider", uri.getAuthority());
        // Decoding the first stream through the content resolver gives width 20, the same order
        // the gallery uses.
        assertEquals(20, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uris.get(0))).getWidth());
    }

    @Test
    public void aMissingAppGivesItsToastAndAnInstalledOneGetsThePictures() {
        Activity share = openList();
        share.findViewById(R.id.btn_share_whatsapp).performClick();
        // WhatsApp is not installed in the test package manager, so its button only shows the
        // not-installed toast and starts nothing.
        assertEquals(app.getString(R.string.shareWhatsAppNotInstall), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Registering the LINE package lets its button find an installed target.
        shadowOf(app.getPackageManager()).installPackage(line);
        share.findViewById(R.id.btn_share_line).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals("jp.naver.line.android", send.getPackage());
        // Both pictures go to LINE as streams.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void theRatePromptShowsOnTheNamedSaveCounts() {
        Uri picture = savePicture(40, 30);
        for (int save = 1; save <= 5; save++) {
            // Each open counts as one save: the prompt is expected on saves 1, 2 and 5 and not on
            // 3 or 4.
            assertEquals("save " + save, save <= 2 || save == 5, promptedOn(picture));
        }
        // After feedback is sent, saves 6 to 9 are recorded without opening the screen, and the
        // tenth, made by promptedOn, must not prompt.
        VipChecker.RateDialogHelper.onFeedbackSent(app);
        for (int save = 6; save < 10; save++) VipChecker.SaveCounter.recordSave(app);
        assertFalse(promptedOn(picture));
    }

    private boolean promptedOn(Uri picture) {
        // The latest dialog is compared by identity before and after, so a prompt shown by an
        // earlier open does not count.
        Dialog before = ShadowDialog.getLatestDialog();
        PhotoShareActivity.launchSingle(home, picture);
        open();
        // 300 ms of looper time let a posted prompt appear before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ShadowDialog.getLatestDialog() != before;
    }
}
