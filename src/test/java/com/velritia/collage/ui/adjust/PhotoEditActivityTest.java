/*
 * Drives the photo editor screen end to end under Robolectric with native graphics. Each test
 * opens the editor on a tool chosen by name, works that tool's panel through clicks, touches or
 * direct fragment calls, then reads the resulting picture from getSourceBitmap. Most photos are
 * solid 400x300 blue PNGs written to the cache directory, so a red, white or non-blue pixel proves
 * what an edit drew. The helpers pace clicks past the tool buttons' 500 ms throttle, and they pump
 * the main looper until background work finishes. An empty fragment list is taken as the sign that
 * a tool's panel has applied its result and closed.
 */
package com.velritia.collage.ui.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.service.material.BrushPatternManager;
import com.velritia.collage.ui.fragment.FitBackgroundFragment;
import com.velritia.collage.ui.fragment.ImageFilterFragment;
import com.velritia.collage.ui.smudge.MosaicFragment;
import com.velritia.collage.ui.smudge.MosaicGLSurfaceView;

import mediastore.FolderMediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.velritia.collage.stickers.activity.CustomStickerPhotoFragment;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.filter.CustomFilterPhotoFragment;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.fragment.StickerFragment;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditActivityTest {

    /**
     * Writes a w by h picture filled with one colour into the app cache directory and returns the
     * file.
     */
    private static File picture(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), bitmap);
    }

    private static File picture(File file, Bitmap bitmap) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A .jpg name selects JPEG and anything else selects PNG. PNG keeps exact colours,
            // which the pixel equality checks rely on.
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The default photo is 400x300 blue, so its centre is 200,150.
     */
    private static PhotoEditActivity open(String tool) throws Exception {
        return open(tool, Uri.fromFile(picture("photo.png", 400, 300, Color.BLUE)));
    }

    private static PhotoEditActivity open(String tool, Uri photo) throws Exception {
        return start(tool, photo).get();
    }

    /**
     * EXTRA_FUNCTION is the tool's position in TOOLS plus one. A name not in TOOLS makes indexOf
     * return -1, so the extra becomes 0. setup() takes the activity through create, start and
     * resume, and the idle then runs anything it posted.
     */
    private static ActivityController<PhotoEditActivity> start(String tool, Uri photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class);
        intent.putExtra(PhotoEditActivity.EXTRA_URI, photo.toString());
        intent.putExtra(PhotoEditActivity.EXTRA_FUNCTION, java.util.Arrays.asList(PhotoEditActivity.TOOLS).indexOf(tool) + 1);
        ActivityController<PhotoEditActivity> controller = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Polls up to 500 times, running the main looper and sleeping 20 ms each round, which is
     * roughly ten seconds of wall time. Results posted back from background threads get delivered
     * this way. The test fails if the condition is still false at the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void fitPutsThePhotoIntoTheChosenRatioHistoryStepsAndDoneSharesIt() throws Exception {
        PhotoEditActivity editor = open("Fit");
        fitTo(editor, R.id.btn_169);
        // a 400x300 photo renders at width 640; 16:9 gives 640x360
        assertEquals(640, editor.getSourceBitmap().getWidth());
        assertEquals(360, editor.getSourceBitmap().getHeight());
        // No fragments left means the Fit panel closed after applying.
        assertTrue(editor.getSupportFragmentManager().getFragments().isEmpty());

        // Step back restores the 400-wide original, and step forward brings the 360-high result
        // back.
        editor.findViewById(R.id.lsq_step_prev).performClick();
        assertEquals(400, editor.getSourceBitmap().getWidth());
        editor.findViewById(R.id.lsq_step_next).performClick();
        assertEquals(360, editor.getSourceBitmap().getHeight());

        editor.findViewById(R.id.lsq_doneButton).performClick();
        // Done launches the share screen rather than finishing in place.
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
    }

    @Test
    public void anEditAndItsHistoryOutliveTheScreenBeingRecreated() throws Exception {
        ActivityController<PhotoEditActivity> controller = start("Fit", Uri.fromFile(picture("photo.png", 400, 300, Color.BLUE)));
        fitTo(controller.get(), R.id.btn_169);
        // Recreating rebuilds the activity. The edited 360-high picture, the closed panel and the
        // undo step must all come back with it.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoEditActivity editor = controller.get();
        assertEquals(360, editor.getSourceBitmap().getHeight());
        assertTrue(editor.getSupportFragmentManager().getFragments().isEmpty());
        editor.findViewById(R.id.lsq_step_prev).performClick();
        assertEquals(400, editor.getSourceBitmap().getWidth());
    }

    /**
     * Registers a 60x60 red sticker with StickerHelper so that selecting it needs no download.
     */
    private static StickerInfo redSticker() throws Exception {
        StickerInfo sticker = new StickerInfo();
        sticker.resId = 9001;
        sticker.src = picture("sticker.png", 60, 60, Color.RED).getAbsolutePath();
        StickerHelper.getInstance().saveStickerInfo(sticker);
        return sticker;
    }

    @Test
    public void stickerPlacedOnThePhotoIsDrawnIntoItWhenThePanelCloses() throws Exception {
        PhotoEditActivity editor = open("Sticker");
        StickerInfo sticker = redSticker();
        // Each tool's panel fragment is tagged with the tool's name.
        StickerFragment panel = (StickerFragment) editor.getSupportFragmentManager().findFragmentByTag("Sticker");
        panel.onStickerSelected(sticker);
        panel.onPanelClosed();

        Bitmap edited = editor.getSourceBitmap();
        // The photo's centre turns red under the sticker while the corner at 5,5 stays blue, so
        // the sticker covers part of the photo rather than all of it.
        assertEquals(Color.RED, edited.getPixel(200, 150));
        assertEquals(Color.BLUE, edited.getPixel(5, 5));
    }

    @Test
    public void closingTheStickerPanelBeforeADownloadEndsLeavesTheEditorWorking() throws Exception {
        // Sets a system property to a local firebase-local directory for the sticker download. The
        // finally block clears it so later tests do not inherit it.
        System.setProperty("firebase.local.dir", new File("firebase-local").getAbsolutePath());
        try {
            PhotoEditActivity editor = open("Sticker");
            // This sticker has only an id and no source file, so selecting it has to fetch it.
            StickerInfo served = new StickerInfo();
            served.resId = 202;
            StickerFragment panel = (StickerFragment) editor.getSupportFragmentManager().findFragmentByTag("Sticker");
            panel.onStickerSelected(served);
            panel.onPanelClosed();
            // Waiting until the sticker is known lets the download finish after the panel has
            // already closed.
            await(() -> StickerHelper.getInstance().isStickerExists(202));
            // The picture keeps its original 400 width.
            assertEquals(400, editor.getSourceBitmap().getWidth());
        } finally {
            System.clearProperty("firebase.local.dir");
        }
    }

    @Test
    public void relayoutGivesASquarePicture() throws Exception {
        PhotoEditActivity editor = open("Relayout");
        click(editor.getSupportFragmentManager().findFragmentByTag("Relayout").requireView().findViewById(R.id.lsq_completeButton));
        await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());
        Bitmap edited = editor.getSourceBitmap();
        // The result is square and no longer 400 wide.
        assertEquals(edited.getWidth(), edited.getHeight());
        assertNotEquals(400, edited.getWidth());
    }

    /** Tool buttons drop clicks within 500 ms of the last accepted one. */
    private static void click(View view) throws InterruptedException {
        // The 600 ms sleep clears that window with 100 ms to spare.
        Thread.sleep(600);
        view.performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, which is enough for views that read only action and
        // position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void paintStrokeCanBeUndoneRedoneAndIsAppliedToThePhoto() throws Exception {
        PhotoEditActivity editor = open("Smudge");
        View tool = editor.getSupportFragmentManager().findFragmentByTag("Smudge").requireView();
        ViewGroup canvasHolder = tool.findViewById(R.id.image_container);
        // The drawing surface is the first child of image_container.
        MosaicGLSurfaceView canvas = (MosaicGLSurfaceView) canvasHolder.getChildAt(0);
        // Idling first lets the surface be laid out, so its width and height are real before the
        // stroke is centred on them.
        shadowOf(Looper.getMainLooper()).idle();
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        // a cancelled stroke draws nothing, also when a move still follows
        touch(canvas, MotionEvent.ACTION_DOWN, cx - 40, cy);
        touch(canvas, MotionEvent.ACTION_CANCEL, cx - 40, cy);
        touch(canvas, MotionEvent.ACTION_MOVE, cx + 40, cy);
        // A full 80-pixel stroke is then drawn across the centre.
        touch(canvas, MotionEvent.ACTION_DOWN, cx - 40, cy);
        touch(canvas, MotionEvent.ACTION_MOVE, cx + 40, cy);
        touch(canvas, MotionEvent.ACTION_UP, cx + 40, cy);
        // One undo leaves undo disabled and redo enabled. That shows the history held exactly one
        // stroke, so the cancelled one was never recorded.
        click(tool.findViewById(R.id.btn_undo));
        assertTrue(tool.findViewById(R.id.btn_redo).isEnabled());
        assertTrue(!tool.findViewById(R.id.btn_undo).isEnabled());
        click(tool.findViewById(R.id.btn_redo));
        click(tool.findViewById(R.id.lsq_completeButton));
        await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());

        // The redone stroke whitened the centre 200,150, while 200,20 far above it stays blue.
        assertEquals(Color.WHITE, editor.getSourceBitmap().getPixel(200, 150));
        assertEquals(Color.BLUE, editor.getSourceBitmap().getPixel(200, 20));
    }

    @Test
    public void adjustSliderChangeIsRenderedIntoANewPicture() throws Exception {
        PhotoEditActivity editor = open("Adjust");
        Bitmap before = editor.getSourceBitmap();
        TextSeekBar brightness = editor.findViewById(R.id.filter_seek_bar);
        // Raising the slider to 80 changes the look, so applying must produce a new Bitmap object
        // instead of reusing the old one.
        brightness.setProgress(80);
        editor.getSupportFragmentManager().findFragmentByTag("Adjust").requireView().findViewById(R.id.btn_apply).performClick();
        await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());
        assertNotSame(before, editor.getSourceBitmap());
        // An enabled step back shows the edit was pushed onto the history.
        assertTrue(editor.findViewById(R.id.lsq_step_prev).isEnabled());
    }

    @Test
    public void curveConfirmedWithOkIsRenderedAndACancelledCurveIsNot() throws Exception {
        // Runs twice, each time on a freshly opened editor: once confirming the curve with OK and
        // once cancelling it.
        for (boolean ok : new boolean[] {true, false}) {
            PhotoEditActivity editor = open("Adjust");
            Bitmap before = editor.getSourceBitmap();
            View tool = editor.getSupportFragmentManager().findFragmentByTag("Adjust").requireView();
            // The first entry in ly_adjust_view opens the curve editor.
            click(((ViewGroup) tool.findViewById(R.id.ly_adjust_view)).getChildAt(0));
            shadowOf(Looper.getMainLooper()).idle();
            View curve = editor.findViewById(R.id.tone_curve_view);
            // The drag lifts the curve's middle point from half height to a quarter of the height.
            touch(curve, MotionEvent.ACTION_DOWN, curve.getWidth() / 2f, curve.getHeight() / 2f);
            touch(curve, MotionEvent.ACTION_MOVE, curve.getWidth() / 2f, curve.getHeight() / 4f);
            touch(curve, MotionEvent.ACTION_UP, curve.getWidth() / 2f, curve.getHeight() / 4f);
            click(tool.findViewById(ok ? R.id.btn_curve_ok : R.id.btn_curve_cancel));
            // Both OK and cancel hide the curve tools, making them INVISIBLE rather than GONE.
            assertEquals(View.INVISIBLE, tool.findViewById(R.id.curve_tools_container).getVisibility());
            click(tool.findViewById(R.id.btn_apply));
            await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());
            // The check compares references: only a confirmed curve replaces the picture when
            // applied.
            assertEquals(ok, before != editor.getSourceBitmap());
        }
    }

    @Test
    public void tuneSliderChangeIsRenderedIntoANewPicture() throws Exception {
        PhotoEditActivity editor = open("Tune");
        Bitmap before = editor.getSourceBitmap();
        View tool = editor.getSupportFragmentManager().findFragmentByTag("Tune").requireView();
        ((TextSeekBar) tool.findViewById(R.id.scn_opacity_seekbar)).setProgress(90);
        click(tool.findViewById(R.id.lsq_completeButton));
        await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());
        assertNotSame(before, editor.getSourceBitmap());
        assertTrue(editor.findViewById(R.id.lsq_step_prev).isEnabled());
    }

    @Test
    public void lookPickedOnTheFilterScreenBecomesTheNewPicture() throws Exception {
        PhotoEditActivity editor = open("FilterPhoto");
        Bitmap before = editor.getSourceBitmap();
        CustomFilterPhotoFragment tool = (CustomFilterPhotoFragment) editor.getSupportFragmentManager().findFragmentByTag("FilterPhoto");
        // The call picks the second filter of the first group, at index 1, directly on the
        // fragment.
        tool.onFilterSelected(FilterManager.getInstance().getGroups().get(0).filterInfos.get(1), 1);
        View loading = tool.requireView().findViewById(R.id.ly_loading_container);
        // Waits for the loading overlay to go away, so the preview render has finished before
        // completing.
        await(() -> loading.getVisibility() != View.VISIBLE);
        click(tool.requireView().findViewById(R.id.lsq_completeButton));
        await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());
        assertNotSame(before, editor.getSourceBitmap());
        assertTrue(editor.findViewById(R.id.lsq_step_prev).isEnabled());
    }

    @Test
    public void stickerScreenResultIsThePhotoWithTheSticker() throws Exception {
        PhotoEditActivity editor = open("StickerPhoto");
        CustomStickerPhotoFragment tool = (CustomStickerPhotoFragment) editor.getSupportFragmentManager().findFragmentByTag("StickerPhoto");
        // Idles first so the sticker screen is laid out before the sticker is added.
        shadowOf(Looper.getMainLooper()).idle();
        tool.onStickerSelected(redSticker());
        click(tool.requireView().findViewById(R.id.lsq_completeButton));
        await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(Color.RED, editor.getSourceBitmap().getPixel(200, 150));
        assertEquals(Color.BLUE, editor.getSourceBitmap().getPixel(5, 5));
    }

    @Test
    public void textTypedOnTheTextScreenIsDrawnIntoThePhoto() throws Exception {
        PhotoEditActivity editor = open("Text");
        View tool = editor.getSupportFragmentManager().findFragmentByTag("Text").requireView();
        // Advances the main looper clock by one second, which runs delayed tasks such as the
        // panel's opening work.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        click(tool.findViewById(R.id.btn_text_input));
        assertEquals(View.VISIBLE, tool.findViewById(R.id.ly_input).getVisibility());
        ((android.widget.EditText) tool.findViewById(R.id.edit_text_input)).setText("Hello");
        click(tool.findViewById(R.id.btn_input_complete));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNotEquals(View.VISIBLE, tool.findViewById(R.id.ly_input).getVisibility());
        // After input completes, the typed text becomes a selected sticker view that is visible.
        assertEquals(View.VISIBLE, ((TextStickerComposeView) tool.findViewById(R.id.lsq_text_stickerView)).getCurSelectView().getVisibility());
        click(tool.findViewById(R.id.lsq_completeButton));
        await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());
        Bitmap edited = editor.getSourceBitmap();
        int[] pixels = new int[edited.getWidth() * edited.getHeight()];
        edited.getPixels(pixels, 0, edited.getWidth(), 0, 0, edited.getWidth(), edited.getHeight());
        // One non-blue pixel anywhere is enough to show that text was drawn into the photo.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p != Color.BLUE));
    }

    private static View toolButton(PhotoEditActivity editor, String tool) {
        // Tool buttons in the bottom bar are tagged with the tool's name.
        return editor.findViewById(R.id.ly_bottom_action).findViewWithTag(tool);
    }

    @Test
    public void aFilterAtTheSamePlaceInAnotherGroupIsAppliedAfterTheFirst() throws Exception {
        // Applies the filter at index 1 of group 0 and then of group 1, reopening the Filter tool
        // from the bar between the two. Each apply must produce a Bitmap distinct from the one
        // before it.
        PhotoEditActivity editor = open("Filter");
        Bitmap previous = editor.getSourceBitmap();
        for (int group = 0; group < 2; group++) {
            if (group > 0) toolButton(editor, "Filter").performClick();
            ImageFilterFragment tool = (ImageFilterFragment) editor.getSupportFragmentManager().findFragmentByTag("Filter");
            tool.selectFilter(FilterManager.getInstance().getGroups().get(group).filterInfos.get(1), 1);
            click(tool.requireView().findViewById(R.id.btn_apply));
            await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());
            assertNotSame(previous, editor.getSourceBitmap());
            previous = editor.getSourceBitmap();
        }
    }

    /** Picks a ratio, lets the frame be laid out in it, and applies the Fit screen. */
    private static Bitmap fitTo(PhotoEditActivity editor, int ratioButton) throws Exception {
        // The ratio button goes through the throttled click. The idle lets the frame lay out in
        // the new ratio before Complete applies it.
        click(editor.findViewById(ratioButton));
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.lsq_completeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return editor.getSourceBitmap();
    }

    @Test
    public void fitBlurAndTextureBackgroundsFillTheWholeFrame() throws Exception {
        PhotoEditActivity editor = open("Fit"); // the blurred photo is the first background
        // In a 1:1 frame the blurred blue photo fills the corner too, so pixel 0,0 is blue.
        assertEquals(Color.BLUE, fitTo(editor, R.id.btn_11).getPixel(0, 0));

        toolButton(editor, "Fit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FitBackgroundFragment tool = (FitBackgroundFragment) editor.getSupportFragmentManager().findFragmentByTag("Fit");
        // Swaps the background for the texture named textures_1 before framing the photo at 16:9.
        tool.onBgInfoChanged(BackgroundGridsManager.getInstance().getPatternByName("textures_1"));
        Bitmap framed = fitTo(editor, R.id.btn_169);
        // The left edge at mid height falls in the background area, and it must not be black.
        assertNotEquals(Color.BLACK, framed.getPixel(0, framed.getHeight() / 2));
    }

    @Test
    public void mosaicBrushStrokeTurnsIntoBlocksAndStepBackRestoresThePhoto() throws Exception {
        Bitmap ramp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[400 * 300];
        // Each row is the same ramp, with red equal to column*255/399. Column 201 gives 128 and
        // column 208 gives 132.
        for (int i = 0; i < pixels.length; i++) pixels[i] = Color.rgb(i % 400 * 255 / 399, 0, 0);
        ramp.setPixels(pixels, 0, 400, 0, 0, 400, 300);
        PhotoEditActivity editor = open("Mosaic", Uri.fromFile(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "ramp.png"), ramp)));
        MosaicFragment tool = (MosaicFragment) editor.getSupportFragmentManager().findFragmentByTag("Mosaic");
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 in BrushPatternManager is the mosaic brush.
        tool.onPatternSelected(BrushPatternManager.getInstance().get(1)); // brush_mosaic
        MosaicGLSurfaceView canvas = (MosaicGLSurfaceView) ((ViewGroup) tool.requireView().findViewById(R.id.image_container)).getChildAt(0);
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        touch(canvas, MotionEvent.ACTION_DOWN, cx - 40, cy);
        touch(canvas, MotionEvent.ACTION_MOVE, cx + 40, cy);
        touch(canvas, MotionEvent.ACTION_UP, cx + 40, cy);
        click(tool.requireView().findViewById(R.id.lsq_completeButton));
        await(() -> editor.getSupportFragmentManager().getFragments().isEmpty());

        // a block is a fortieth of the 400-pixel side: x 200..209 take one shade
        assertEquals(editor.getSourceBitmap().getPixel(201, 150), editor.getSourceBitmap().getPixel(208, 150));
        // The corner is outside the stroke and keeps the ramp's exact colour.
        assertEquals(ramp.getPixel(5, 5), editor.getSourceBitmap().getPixel(5, 5));
        editor.findViewById(R.id.lsq_step_prev).performClick();
        // Stepping back restores the ramp, where columns 201 and 208 differ by 132-128=4, which is
        // more than 3.
        assertTrue(Color.red(editor.getSourceBitmap().getPixel(208, 150)) - Color.red(editor.getSourceBitmap().getPixel(201, 150)) > 3);
    }

    @Test
    public void aPhotoTurnedByItsExifOrientationOpensUpright() throws Exception {
        Bitmap stored = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The image is stored 40 wide and 30 high. A 90-degree EXIF rotation turns it to 30x40
        // with the red half on top.
        new Canvas(stored).drawRect(0, 0, 20, 30, red); // the left half, the top once turned
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album");
        album.mkdirs();
        File jpeg = picture(new File(album, "turned.jpg"), stored);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Points FolderMediaStore at the album directory, so the media-store URI below resolves to
        // the JPEG written there.
        System.setProperty(FolderMediaStore.FOLDER_PROPERTY, album.getPath());

        // the album screen hands the editor the photo's media-store uri
        Bitmap upright = open(null, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)).getSourceBitmap();
        System.clearProperty(FolderMediaStore.FOLDER_PROPERTY);
        // The swapped width and height show the EXIF rotation was applied.
        assertEquals(30, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // The thresholds are loose because JPEG compression shifts the exact colours. Pixel 15,5
        // near the top is red and 15,35 near the bottom is blue.
        assertTrue(Color.red(upright.getPixel(15, 5)) > 200);
        assertTrue(Color.blue(upright.getPixel(15, 35)) > 200);
    }

    /** Each control a user can tap shows a word over it, and the tool bar's words stand apart. */
    @Test
    public void everyControlOfTheEditorAndItsPaintToolShowsAWord() throws Exception {
        // A name outside TOOLS opens the editor with no tool panel selected.
        PhotoEditActivity editor = open("none");
        assertEachControlShowsAWord(editor.getWindow().getDecorView());
        ViewGroup bar = editor.findViewById(R.id.ly_bottom_action);
        for (int i = 1; i < bar.getChildCount(); i++) {
            // Each bar child must end strictly before the next begins, so buttons that touch or
            // overlap fail.
            assertTrue(bar.getChildAt(i - 1).getRight() < bar.getChildAt(i).getLeft());
        }
        assertEachControlShowsAWord(open("Smudge").getWindow().getDecorView());
    }

    /**
     * Every visible clickable view must contain the centre of some visible non-empty text. A
     * clickable TextView meets this with its own text.
     */
    private static void assertEachControlShowsAWord(View root) {
        List<View> controls = new ArrayList<>();
        List<Rect> words = new ArrayList<>();
        collect(root, controls, words);
        for (View control : controls) {
            Rect area = area(control);
            assertTrue(control + " shows no word",
                    words.stream().anyMatch(word -> area.contains(word.centerX(), word.centerY())));
        }
    }

    private static void collect(View view, List<View> controls, List<Rect> words) {
        // Views that are not VISIBLE, or that have zero width, are skipped together with all their
        // children.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) return;
        // Button and EditText both extend TextView, so their text counts as a word here.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) words.add(area(view));
        if (view.hasOnClickListeners()) controls.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), controls, words);
        }
    }

    private static Rect area(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates let rectangles from different parents be compared directly.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
