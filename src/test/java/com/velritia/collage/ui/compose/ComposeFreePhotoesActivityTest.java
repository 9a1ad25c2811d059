/*
 * Drives the free-form collage screen under Robolectric with native graphics. Each test writes its
 * own small PNG photos and launches the activity with their paths, as the picker would. It then
 * sends synthetic touch events straight to the compose view and checks photo geometry, rendered
 * pixels, stored preferences and the saved file. The open helper sets the activity and freeView
 * fields that every other helper reads, so it must run first, and calling it again replaces both
 * with a fresh screen. Colour checks work because each picture has a known red quarter, so where
 * that quarter lands shows flips and moves.
 */
package com.velritia.collage.ui.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.model.TPhotoFreeComposeLayoutInfo;
import com.velritia.collage.service.material.FreeLayoutManager;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.FitPrefs;
import com.velritia.collage.util.ui.ScreenSizeHelper;
import com.velritia.collage.util.ui.ViewUtils;
import com.velritia.collage.view.ComposeFreeView;
import com.velritia.collage.view.FreeStyleImageView;
import com.velritia.collagemaker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The free collage on photos made here (40x20, red top-left quarter, blue elsewhere), opened the
 * way the multi-photo picker opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeFreePhotoesActivityTest {
    /**
     * Gives each test a fresh directory for the photo files that open writes, and deletes it after
     * the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both fields are set by open and point at the most recently opened screen; touch, photos,
     * background and quarter all read them.
     */
    private ComposeFreePhotoesActivity activity;
    private ComposeFreeView freeView;

    @Test
    public void theFreeLayoutPlacesEachPhotoAtItsPositionScaleAndAngle() throws Exception {
        open(3);
        int canvas = freeView.getWidth();
        // Takes the first template for three photos; photos() sorts the views by tag, so view i
        // lines up with layout entry i.
        List<TPhotoFreeComposeLayoutInfo> layout = FreeLayoutManager.getInstance().getLayoutsByCount(3).get(0).layoutInfos;
        List<FreeStyleImageView> photos = photos();
        assertEquals(3, photos.size());
        for (int i = 0; i < 3; i++) {
            TPhotoFreeComposeLayoutInfo info = layout.get(i);
            // Stored layout positions are scaled by canvas width over 306, so on a 612-pixel-wide
            // canvas a stored x of 100 becomes a centre x of 200.
            assertEquals(info.position.x * canvas / 306f, photos.get(i).getCenterPoint().x, 0.01);
            assertEquals(info.position.y * canvas / 306f, photos.get(i).getCenterPoint().y, 0.01);
            assertEquals(info.scale, photos.get(i).getLastScale(), 0.001);
            // The layout keeps rotation in radians while the view reports degrees, so a stored
            // pi/2 must read back as 90.
            assertEquals(Math.toDegrees(info.rotateRadius), photos.get(i).getLastAngle(), 0.01);
        }
        // Every count from one to nine has a first template with exactly that many entries, and a
        // count of ten has no templates at all.
        for (int count = 1; count <= 9; count++) {
            assertEquals(count, FreeLayoutManager.getInstance().getLayoutsByCount(count).get(0).layoutInfos.size());
        }
        assertTrue(FreeLayoutManager.getInstance().getLayoutsByCount(10).isEmpty());
    }

    @Test
    public void selectDragHandleRotateScaleTwoFingersAndDelete() throws Exception {
        open(3);
        FreeStyleImageView photo = photos().get(0);
        PointF c = photo.getCenterPoint();
        // A drag that starts on the photo centre selects the photo and moves it by the drag
        // offset, here 20 right and 10 down.
        touch(MotionEvent.ACTION_DOWN, c.x, c.y);
        touch(MotionEvent.ACTION_MOVE, c.x + 20, c.y + 10);
        touch(MotionEvent.ACTION_UP, c.x + 20, c.y + 10);
        ComposeFreeFragment fragment = (ComposeFreeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.free_fragment_container);
        assertEquals(0, fragment.getSelectedIndex());
        assertEquals(c.x + 20, photo.getCenterPoint().x, 0.01);
        assertEquals(c.y + 10, photo.getCenterPoint().y, 0.01);
        // The centre is re-read after the move so later checks compare against the dragged
        // position.
        c = photo.getCenterPoint();

        // the corner handle: its corner follows the finger
        Point rb = photo.getRBpt();
        // The target is the corner's offset from the centre turned 90 degrees and stretched 1.5
        // times: a corner at (+10, +20) from the centre gives a target at (-30, +15).
        float tx = c.x - 1.5f * (rb.y - c.y), ty = c.y + 1.5f * (rb.x - c.x);
        touch(MotionEvent.ACTION_DOWN, rb.x, rb.y);
        touch(MotionEvent.ACTION_MOVE, tx, ty);
        touch(MotionEvent.ACTION_UP, tx, ty);
        // A two-pixel tolerance allows for the corner being reported as an integer Point.
        assertEquals(tx, photo.getRBpt().x, 2);
        assertEquals(ty, photo.getRBpt().y, 2);
        // Dragging the corner handle scales and turns the photo around its centre, so the centre
        // must not move.
        assertEquals(c.x, photo.getCenterPoint().x, 0.01);

        // two fingers spread 1.5 times and turn 30 degrees around a fixed middle
        float scale = photo.getLastScale(), angle = photo.getLastAngle();
        // The fingers start at the centre and 220 to its right, so their midpoint is mx. Every
        // later move keeps that same midpoint.
        float mx = c.x + 110, my = c.y;
        touch(MotionEvent.ACTION_DOWN, c.x, c.y);
        // Pointer index 1 is packed into the action bits with ACTION_POINTER_INDEX_SHIFT, which is
        // how Android marks the second finger going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c.x, c.y, mx + 110, my);
        touch(MotionEvent.ACTION_MOVE, mx - 130, my, mx + 130, my);
        double r = Math.toRadians(30);
        // 195 is half of 1.5 times the 260 spacing of the previous move, so the fingers end 390
        // apart, tilted 30 degrees. The expected 1.5 is 390/260, so the test treats that first
        // move as the baseline, not the 220 at pointer-down.
        float dx = (float) (195 * Math.cos(r)), dy = (float) (195 * Math.sin(r));
        touch(MotionEvent.ACTION_MOVE, mx - dx, my - dy, mx + dx, my + dy);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), mx - dx, my - dy, mx + dx, my + dy);
        touch(MotionEvent.ACTION_UP, mx - dx, my - dy);
        assertEquals(scale * 1.5f, photo.getLastScale(), 0.01);
        assertEquals(angle + 30, photo.getLastAngle(), 0.1);
        assertEquals(c.x, photo.getCenterPoint().x, 0.01);

        // the delete handle at the first corner
        Point lt = photo.getLTpt();
        // A tap on the top-left corner hits the delete handle, which removes this photo and leaves
        // two.
        touch(MotionEvent.ACTION_DOWN, lt.x, lt.y);
        touch(MotionEvent.ACTION_UP, lt.x, lt.y);
        assertEquals(2, photos().size());
        assertFalse(photos().contains(photo));
    }

    @Test
    public void backgroundKeptInTheFreeSettingsFlipAndReset() throws Exception {
        open(1);
        View bgView = activity.findViewById(R.id.free_bg_view);
        // Takes the second swatch in the colour strip; its ColorDrawable background is the colour
        // that swatch applies.
        ImageView colour = (ImageView) ((ViewGroup) bgView.findViewById(R.id.layout_color_container)).getChildAt(1);
        colour.performClick();
        int picked = ((ColorDrawable) colour.getBackground()).getColor();
        // Picking the swatch both stores the colour for the free collage and paints the background
        // view with it.
        assertEquals(picked, FitPrefs.getFreeCollageBgColor());
        assertEquals(picked, ((ColorDrawable) background().getBackground()).getColor());

        // Picks the second background group and then its first texture. Choosing a texture zeroes
        // the stored colour, records the texture name in the free-collage setting, and leaves the
        // grid collage's background setting empty.
        tap(bgView.findViewById(R.id.collage_bg_group_view), 1);
        tap(bgView.findViewById(R.id.collage_bg_scroll_view), 0);
        assertEquals(0, FitPrefs.getFreeCollageBgColor());
        assertEquals("textures_1", FitPrefs.getFreeCollageBg());
        assertEquals("", FitPrefs.getCollageBg());
        assertNotNull(background().getDrawable());
        // Reopening reads the stored texture back, so the new screen's background has an image
        // without any further clicks.
        open(1);
        assertNotNull(background().getDrawable());

        FreeStyleImageView photo = photos().get(0);
        PointF c = photo.getCenterPoint();
        // The drag selects the photo, so the flip and reset buttons act on it, and moves it 30
        // pixels right.
        touch(MotionEvent.ACTION_DOWN, c.x, c.y);
        touch(MotionEvent.ACTION_MOVE, c.x + 30, c.y);
        touch(MotionEvent.ACTION_UP, c.x + 30, c.y);
        // The red quarter starts at the top-left corner. A horizontal flip moves it to the
        // top-right, and the vertical flip that follows moves it to the bottom-right.
        assertTrue(isRed(quarter(photo.getLTpt())));
        activity.findViewById(R.id.btn_free_flip_horizontal).performClick();
        assertTrue(isRed(quarter(photo.getRTpt())));
        activity.findViewById(R.id.btn_free_flip_vertical).performClick();
        assertTrue(isRed(quarter(photo.getRBpt())));

        // Reset brings back scale 1, angle 0 and the unflipped picture, and returns the centre to
        // where it was before the 30-pixel drag.
        activity.findViewById(R.id.btn_free_reset).performClick();
        assertEquals(c.x, photo.getCenterPoint().x, 0.01);
        assertEquals(1, photo.getLastScale(), 0);
        assertEquals(0, photo.getLastAngle(), 0);
        assertTrue(isRed(quarter(photo.getLTpt())));
    }

    @Test
    public void saveRendersAtTheBaseSizeAndOpensTheShareScreen() throws Exception {
        open(2);
        FreeStyleImageView photo = photos().get(0);
        PointF c = photo.getCenterPoint();
        // A tap selects the first photo, so its handles are on screen when saving starts.
        touch(MotionEvent.ACTION_DOWN, c.x, c.y);
        touch(MotionEvent.ACTION_UP, c.x, c.y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Point lt = photo.getLTpt();
        // Converts screen pixels to output pixels: the saved image is base size wide while the
        // view is freeView's width, so 1080 over 540 gives 2.
        float scale = ScreenSizeHelper.getBaseSize() / (float) freeView.getWidth();

        activity.findViewById(R.id.btn_free_save).performClick();
        // Saving completes later than the click, so this polls until a started activity has been
        // recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra("KEY_SHARE_URL_LIST");
        Bitmap saved = BitmapFactory.decodeFile(uris.get(0).getPath());
        assertEquals(ScreenSizeHelper.getBaseSize(), saved.getWidth());
        assertEquals(saved.getWidth(), saved.getHeight());
        // OR-ing 0x030303 raises any channel between 252 and 255 to 255, so a near-white corner
        // still compares equal to WHITE.
        assertEquals(Color.WHITE, saved.getPixel(2, 2) | 0x00030303);
        // The point halfway from the first corner to the centre, mapped into output pixels, must
        // fall inside the red quarter.
        assertTrue(isRed(saved.getPixel((int) ((lt.x + c.x) / 2 * scale), (int) ((lt.y + c.y) / 2 * scale))));
        // just outside the first corner, where the delete handle showed before saving
        assertEquals(Color.WHITE, saved.getPixel((int) ((lt.x * 1.1f - c.x * 0.1f) * scale), (int) ((lt.y * 1.1f - c.y * 0.1f) * scale)) | 0x00030303);
    }

    /**
     * Each photo is 40x20, blue with a red top-left quarter, saved as a PNG; the paths go to the
     * activity under the CollageIds extra.
     */
    private void open(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            // Red covers x 0 to 19 and y 0 to 9, which is exactly the top-left quarter of a 40x20
            // picture.
            for (int x = 0; x < 20; x++) for (int y = 0; y < 10; y++) picture.setPixel(x, y, Color.RED);
            File file = folder.newFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposeFreePhotoesActivity.class)
                .putStringArrayListExtra("CollageIds", paths);
        // setup drives the activity to resumed. The compose view can appear later, so it is polled
        // for, and a one-second idle then lets layout settle.
        activity = Robolectric.buildActivity(ComposeFreePhotoesActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.view_free_compose) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // freeView is fetched again on each open because the previous one belongs to the replaced
        // activity.
        freeView = activity.findViewById(R.id.view_free_compose);
    }

    /**
     * Keeps only the photo views among the compose view's children and orders them by tag, so
     * index i matches layout entry i. Each photo's tag must be an Integer for the cast to succeed.
     */
    private List<FreeStyleImageView> photos() {
        List<FreeStyleImageView> photos = new ArrayList<>();
        for (int i = 0; i < freeView.getChildCount(); i++) {
            if (freeView.getChildAt(i) instanceof FreeStyleImageView) {
                photos.add((FreeStyleImageView) freeView.getChildAt(i));
            }
        }
        photos.sort(Comparator.comparingInt(v -> (int) v.getTag()));
        return photos;
    }

    private ImageView background() {
        return activity.findViewById(R.id.iv_background);
    }

    /**
     * Builds one event from x,y pairs, one pointer per pair, with pointer i given id i. Down and
     * event times are zero, and the event goes straight to freeView rather than through the
     * window.
     */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The trailing arguments are metaState, buttonState, x and y precision of 1, deviceId,
        // edgeFlags, source and flags.
        freeView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The colour on screen halfway between a photo corner and the photo centre. */
    private int quarter(Point corner) {
        // Draws the fragment container into a bitmap, so the check sees what is rendered,
        // including flips, rather than view properties.
        View content = activity.findViewById(R.id.free_fragment_container);
        Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(screen));
        // The centre is always the first photo's, so the corner passed in must belong to that
        // photo too.
        PointF c = photos().get(0).getCenterPoint();
        return screen.getPixel((int) ((corner.x + c.x) / 2), (int) ((corner.y + c.y) / 2));
    }

    private static boolean isRed(int colour) {
        // Loose thresholds still count a pixel as red after scaling has blended its colour.
        return Color.red(colour) > 200 && Color.blue(colour) < 60;
    }

    /** Taps an item of a strip; the rapid-click guard reads the wall clock, so it is reset. */
    private static void tap(View strip, int position) throws Exception {
        // lastClickTime is a static field, so it is set on a null receiver through reflection.
        Field last = ViewUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = strip.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.collage_bg_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, running queued main-looper tasks and then sleeping 10 ms, about
        // ten seconds in all. The final assert fails the test on timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
