/*
 * Follows the camera flow: the home screen's camera button opens the live camera, the ratio is
 * switched from 4:3 to 1:1, and a capture must open the preview screen. The preview screen is
 * given the saved and raw picture paths. Separately, the back button on the preview deletes the
 * pictures it was shown and reports their paths as its result.
 */
package com.velritia.collage.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.ui.tusdk.PhotosPreviewActivity;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RealTimeCameraActivityTest {

    @Test
    public void captureInOneToOneSavesASquarePictureAndOpensThePreview() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_camera).performClick();
        // The camera is started from the exact Intent the home screen launched, extras included.
        Intent open = shadowOf(home).getNextStartedActivity();
        RealTimeCameraActivity camera = Robolectric.buildActivity(RealTimeCameraActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // first layout: 4:3
        Thread.sleep(600); // taps closer than 500 ms (wall clock) are dropped
        camera.findViewById(R.id.lsq_ratioButton).performClick(); // 4:3 -> 1:1
        Thread.sleep(600);
        camera.findViewById(R.id.lsq_captureButton).performClick();

        Intent preview = null;
        // The capture finishes in the background, so the loop polls up to 500 times at 20 ms
        // intervals, idling the main looper each time, until the preview screen is started.
        for (int i = 0; i < 500 && preview == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(camera).getNextStartedActivity();
        }
        assertNotNull(preview);
        assertEquals(PhotosPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(preview.getStringArrayListExtra(PhotosPreviewActivity.EXTRA_PREVIEW_ITEMS).get(0));
        // The picture passed for preview is square because of the 1:1 ratio.
        assertEquals(saved.getWidth(), saved.getHeight());
        Bitmap raw = BitmapFactory.decodeFile(preview.getStringArrayListExtra(PhotosPreviewActivity.EXTRA_ORIGIN_ITEMS).get(0));
        // The raw picture listed in EXTRA_ORIGIN_ITEMS has the same width as the square one.
        assertEquals(saved.getWidth(), raw.getWidth());
    }

    @Test
    public void previewBackDeletesThePictureAndReportsIt() {
        // PhotoStorage writes a small picture so there is a real file for Back to delete.
        File photo = PhotoStorage.saveBitmapWithTimestamp(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        ArrayList<String> items = new ArrayList<>();
        items.add(photo.getAbsolutePath());
        Intent intent = new Intent().putStringArrayListExtra(PhotosPreviewActivity.EXTRA_PREVIEW_ITEMS, new ArrayList<>(items))
                .putStringArrayListExtra(PhotosPreviewActivity.EXTRA_ORIGIN_ITEMS, new ArrayList<>(items));
        PhotosPreviewActivity preview = Robolectric.buildActivity(PhotosPreviewActivity.class, intent).setup().get();

        preview.findViewById(R.id.btn_back).performClick();

        // Back removes the file from disk and finishes the screen with RESULT_OK. The deleted
        // paths are returned under EXTRA_DELETE_ITEMS, matching the list passed in.
        assertFalse(photo.exists());
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(items, shadowOf(preview).getResultIntent().getStringArrayListExtra(PhotosPreviewActivity.EXTRA_DELETE_ITEMS));
    }
}
