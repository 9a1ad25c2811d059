/*
 * Runs PIPStyleActivity under Robolectric with native graphics, against a temporary folder that
 * holds generated frame zips. setUp clears the PIPResHelper singleton, points the
 * "firebase.local.dir" property at the folder and writes pip/101.zip; only the second test also
 * writes 102. Each test launches the activity through startFromPhoto with a 40x40 red photo, taps
 * list rows through tap(), and reads the rendered result from the iv_pip ImageView. Every
 * generated zip holds the same mask, foreground, icon and config from frameZip.
 */
package com.velritia.collage.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.model.BaseJson;
import com.velritia.collage.model.PIPResInfo;
import com.velritia.collage.pip.activity.PIPStyleActivity;
import com.velritia.collage.pip.helper.PIPResDownloader;
import com.velritia.collage.pip.helper.PIPResHelper;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.ui.ViewUtils;
import com.velritia.collagemaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** PIP frames from pip_res.json (101 at 156..456, 102 at 106..506 in 612x612), zips served by the storage stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPStyleActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes each test load the frame list afresh instead of reusing an
        // earlier test's state.
        ReflectionHelpers.setStaticField(PIPResHelper.class, "instance", null);
        System.setProperty("firebase.local.dir", folder.getRoot().getPath());
        serve("pip/101.zip");
    }

    private void serve(String path) throws Exception {
        File zip = new File(folder.getRoot(), path);
        zip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(frameZip());
        }
    }

    @After
    public void tearDown() {
        // Cleared so the property does not leak into other test classes run in the same JVM.
        System.clearProperty("firebase.local.dir");
    }

    @Test
    public void aFrameDownloadedFromTheLibraryIsListedWithItsPaths() throws Exception {
        PIPStyleActivity activity = start(0);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());

        // No zip exists for 102 yet, so its download fails with a toast and it stays unregistered.
        tap(grid, 1, R.id.iv_image);
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertNull(PIPResHelper.getInstance().getResInfoById(102));

        tap(grid, 0, R.id.iv_image);
        RecyclerView strip = activity.findViewById(R.id.recycle_view);
        assertEquals(1, strip.getAdapter().getItemCount());
        // A fresh singleton must rebuild the info from what the download stored, so this checks
        // that the result persisted and not just that it sits in memory.
        ReflectionHelpers.setStaticField(PIPResHelper.class, "instance", null);
        PIPResInfo frame = PIPResHelper.getInstance().getResInfoById(101);
        String folderPath = PIPResHelper.getInstance().getManager().getRootPath() + "/pip_101";
        assertEquals(folderPath + "/icon.png", frame.getIconPath());
        assertTrue(new File(frame.getIconPath()).isFile());
        assertEquals(612, frame.getFgBitmap().getWidth());
        // The mask is 300 wide as written into the zip, and the config places its left edge at
        // 156.
        assertEquals(300, frame.getMaskBitmap().getWidth());
        assertEquals(156, frame.getMaskFrame().left);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(frame, 0);
        // The parcel must be rewound to position 0 before reading, or readParcelable would start
        // past the data.
        parcel.setDataPosition(0);
        PIPResInfo read = parcel.readParcelable(PIPResInfo.class.getClassLoader());
        assertEquals(frame.maskPath, read.maskPath);
        assertEquals(frame.getMaskFrame(), read.maskFrame);
        assertEquals(612, read.getFgBitmap().getWidth());
    }

    @Test
    public void thePhotoShowsThroughTheMaskUnderTheForegroundAndIsSaved() throws Exception {
        serve("pip/102.zip");
        // Every entry of pip_res.json is downloaded with empty callbacks; idling the main looper
        // then runs whatever the downloads posted.
        List<PIPResInfo> listed = BaseJson.get().toList(
                AssetUtil.readAssetText(RuntimeEnvironment.getApplication(), "pip_res.json"), PIPResInfo.class);
        for (PIPResInfo info : listed) {
            PIPResDownloader.getInstance().download(info, new PIPResDownloader.DownloadCallback() {
                public void onFailed(PIPResInfo failed) {
                }

                public void onSuccess(PIPResInfo local) {
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idle();

        PIPStyleActivity activity = start(101);
        Bitmap picture = picture(activity);
        // Worked points: (200,300) lies in the blue square (180..230, 280..330), so the foreground
        // wins; at (250,300) the mask column is 250-156=94, inside the opaque half, so the red
        // photo shows.
        assertEquals(Color.BLUE, picture.getPixel(200, 300));
        assertEquals(Color.RED, picture.getPixel(250, 300));
        // At x=400 the mask column is 244, in the clear half, and x=120 lies left of the mask at
        // 156, so both stay transparent.
        assertEquals(0, Color.alpha(picture.getPixel(400, 300)));
        assertEquals(0, Color.alpha(picture.getPixel(120, 300)));

        RecyclerView strip = activity.findViewById(R.id.recycle_view);
        tap(strip, 0, R.id.iv_icon_image);
        // After tapping the first strip icon, the photo also shows at x=120, outside the mask
        // area.
        assertEquals(Color.RED, picture(activity).getPixel(120, 300));

        activity.findViewById(R.id.btn_save).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        File[] saved = new File(PhotoStorage.getStorePath()).listFiles();
        // The saved image is 612 wide, the same as the frame's foreground.
        assertEquals(612, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void theProjectsServedFramesShowTheirIconsAndHoldThePhoto() throws Exception {
        // Here the property points at a firebase-local directory under the working directory, so
        // the frames come from the project's own files, not from generated zips.
        System.setProperty("firebase.local.dir", new File("firebase-local").getAbsolutePath());
        PIPStyleActivity activity = start(0);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        tap(grid, 1, R.id.iv_image);
        // Icons load asynchronously, so this polls up to 100 times, sleeping 20 ms and advancing
        // the main looper 100 ms each time, until the icon's corner pixel is fully opaque.
        for (int i = 0; i < 100 && Color.alpha(icon(grid, 0)) < 255; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Color.parseColor("#00897B"), icon(grid, 0));

        tap(grid, 1, R.id.iv_image);
        Bitmap picture = picture(activity);
        // (306,306) is the centre of the 612x612 picture.
        assertEquals(Color.RED, picture.getPixel(306, 306));
        assertEquals(Color.parseColor("#8E24AA"), picture.getPixel(60, 306));
    }

    // The corner colour of a library card's icon (Glide's for a frame not yet downloaded), clear while none shows.
    private static int icon(RecyclerView grid, int position) {
        ImageView image = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_image);
        // With no drawable the bitmap stays all zero, so the returned pixel has alpha 0, which is
        // what the polling loop waits past.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        if (image.getDrawable() != null) {
            image.getDrawable().setBounds(0, 0, 64, 64);
            image.getDrawable().draw(new Canvas(bitmap));
        }
        return bitmap.getPixel(2, 2);
    }

    private PIPStyleActivity start(int resId) throws Exception {
        // TemporaryFolder.newFile throws if the file already exists, so start can run only once
        // per test.
        File photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            solid(40, 40, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        PIPStyleActivity.startFromPhoto(picker, photo.getPath(), resId);
        // The activity is built from the intent that startFromPhoto sent from the plain picker
        // activity.
        PIPStyleActivity activity = Robolectric.buildActivity(PIPStyleActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap picture(PIPStyleActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_pip)).getDrawable()).getBitmap();
    }

    // Taps a row (outside the rapid-click window) and lets the storage answer.
    private static void tap(RecyclerView list, int position, int viewId) {
        // Resetting the last click time keeps the tap from being dropped as a rapid repeat click.
        ReflectionHelpers.setStaticField(ViewUtils.class, "lastClickTime", 0L);
        // Measuring and laying out at 1080x1920 creates the view holders, so the one at position
        // can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // Mask: left half opaque; foreground: clear with a blue square at 180..230, 280..330.
    private static byte[] frameZip() throws Exception {
        Bitmap mask = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Opaque white covers columns 0..149 of the 300-wide mask; columns 150..299 stay clear.
        new Canvas(mask).drawRect(0, 0, 150, 300, paint);
        Bitmap fg = Bitmap.createBitmap(612, 612, Bitmap.Config.ARGB_8888);
        paint.setColor(Color.BLUE);
        new Canvas(fg).drawRect(180, 280, 230, 330, paint);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Each image is written as a PNG entry under the name at the same index.
            Bitmap[] images = {mask, fg, solid(20, 20, Color.GREEN)};
            String[] names = {"mask.png", "fg.png", "icon.png"};
            for (int i = 0; i < images.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                images[i].compress(Bitmap.CompressFormat.PNG, 100, zip);
            }
            zip.putNextEntry(new ZipEntry("config.json"));
            // The config places the 300x300 mask at 156,156 inside the 612 foreground.
            zip.write("{\"frame\":{\"left\":156,\"top\":156,\"width\":300,\"height\":300}}".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }
}
