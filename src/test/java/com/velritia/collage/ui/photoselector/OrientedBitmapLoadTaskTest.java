/*
 * Checks that OrientedBitmapLoadTask turns EXIF-rotated photos upright and shrinks them to the
 * target size, for both a content URI and a plain file path. FolderMediaStore is pointed at the
 * temporary folder through a system property so the content URI can be resolved there. The task
 * reports on the main looper, so the test drains the looper in a bounded loop until the result
 * list arrives.
 */
package com.velritia.collage.ui.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import mediastore.FolderMediaStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrientedBitmapLoadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 400x200 photo, red left and blue right, stored turned: EXIF says rotate 90. */
    @Test
    public void pickedPhotosComeUprightWithinTheTargetSize() throws Exception {
        File file = new File(folder.newFolder("Camera"), "turned.jpg");
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(200, 0, 400, 200, blue);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so the colour checks below use wide thresholds rather than exact
            // values.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The pixels stay landscape; only the tag says the image must be turned 90 degrees to show
        // upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        System.setProperty(FolderMediaStore.FOLDER_PROPERTY, folder.getRoot().getPath());
        Uri content = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

        ArrayList<Bitmap> loaded = new ArrayList<>();
        OrientedBitmapLoadTask task = new OrientedBitmapLoadTask();
        // Three inputs go in: the media-store URI, the file path and a file that does not exist;
        // only two bitmaps come back, so the missing one is dropped.
        task.setUris(new ArrayList<>(Arrays.asList(content, Uri.parse(file.getPath()), Uri.parse(folder.getRoot() + "/gone.jpg"))));
        // The longest side becomes 100, so the upright 200x400 image scales to 50x100.
        task.setTargetSize(100);
        task.setListener(new OrientedBitmapLoadTask.LoadListener() {
            public void onTaskStarted(int position) {
            }

            public void onTaskProgress(int progress) {
            }

            public void onTaskFinished(ArrayList<Bitmap> result, int position) {
                loaded.addAll(result);
            }
        });
        task.execute();
        // Waits up to 500 × 10 ms = 5 s and stops as soon as the finished callback adds anything.
        for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, loaded.size());
        for (Bitmap bitmap : loaded) {
            assertEquals(50, bitmap.getWidth());
            assertEquals(100, bitmap.getHeight());
            // Turning 90 degrees clockwise puts the red left half on top and the blue right half
            // below.
            assertTrue(Color.red(bitmap.getPixel(25, 10)) > 200 && Color.blue(bitmap.getPixel(25, 10)) < 60);
            assertTrue(Color.blue(bitmap.getPixel(25, 90)) > 200 && Color.red(bitmap.getPixel(25, 90)) < 60);
        }
    }
}
