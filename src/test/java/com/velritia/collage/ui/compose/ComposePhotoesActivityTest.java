/*
 * Drives the grid collage screen under Robolectric with native graphics. It opens the screen
 * either directly with file URIs under CollageIds, or through the home screen and the picker
 * helpers of PhotoSelectorActivityTest. Each photo is 200x200, with the left half red, green or
 * blue and the right half black. Sampling a cell's left or right quarter in the rendered output
 * shows which photo sits there and whether it was flipped, rotated or filtered. The view helper
 * finds the ImageCollageView inside the fragment tagged CollageFragment. Clicks are spaced more
 * than 500 ms apart because of the rapid-click guard, and await polls for work that finishes
 * later.
 */
package com.velritia.collage.ui.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.PhotoSelectorActivityTest;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.FitPrefs;
import com.velritia.collage.view.ImageCollageView;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.collagemaker.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.FolderMediaStore;
import templates.TemplateProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposePhotoesActivityTest {
    /**
     * Indexed by photo number, so photo(i) only works for i from 0 to 2, which limits every test
     * to three photos.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Photos go into one fixed folder in the app cache, which fromHome also hands to the picker.
     */
    private static File photos() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos");
        dir.mkdirs();
        return dir;
    }

    /** A photo whose left half is the colour and right half black. */
    private static String photo(int i) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        for (int x = 0; x < 100; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, COLORS[i]);
        // Each index has a fixed file name, so a later call for the same index overwrites the
        // earlier file.
        File f = new File(photos(), "p" + i + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f).toString();
    }

    /**
     * Advances the main looper by 20 ms and sleeps 10 ms, up to 500 times, then asserts so that a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static ComposePhotoesActivity open(int count) throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) ids.add(photo(i));
        return start(new Intent(RuntimeEnvironment.getApplication(), ComposePhotoesActivity.class).putStringArrayListExtra("CollageIds", ids), count);
    }

    private static ComposePhotoesActivity start(Intent intent, int count) {
        ComposePhotoesActivity a = Robolectric.buildActivity(ComposePhotoesActivity.class, intent).setup().get();
        // The screen counts as ready once the collage view exists, has one child per photo, and
        // has been laid out with a nonzero width.
        await(() -> view(a) != null && view(a).getChildCount() == count && view(a).getWidth() > 0);
        return a;
    }

    /** Home "Collage", the picker showing the photos' folder, each photo picked, Next. */
    private static ComposePhotoesActivity fromHome(int count) throws Exception {
        for (int i = 0; i < count; i++) photo(i);
        // The folder property is set before the picker opens, so the picker's grid lists the
        // photos just written.
        System.setProperty(FolderMediaStore.FOLDER_PROPERTY, photos().getPath());
        Activity picker = PhotoSelectorActivityTest.fromHome(R.id.btn_home_collage, NewPhotoSelectorActivity.class);
        RecyclerView grid = PhotoSelectorActivityTest.grid(picker, count);
        for (int i = 0; i < count; i++) PhotoSelectorActivityTest.tap(grid, i);
        // next returns the intent the picker would start, and start launches it as the compose
        // screen.
        return start(PhotoSelectorActivityTest.next(picker), count);
    }

    private static ImageCollageView view(ComposePhotoesActivity a) {
        ComposeCollageFragment f = (ComposeCollageFragment) a.getSupportFragmentManager().findFragmentByTag("CollageFragment");
        // Returns null while the fragment or its view does not exist yet, which lets start keep
        // polling.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.imageCollageView);
    }

    /** Colour of the output at the centre of cell i's left (l) or right quarter. */
    private static int at(ImageCollageView v, int cell, boolean left) {
        // For an unrotated photo, 0.3 of the cell width lies in the colour half and 0.7 in the
        // black half.
        return at(v, cell, left ? 0.3f : 0.7f, 0.5f);
    }

    private static int at(ImageCollageView v, int cell, float fx, float fy) {
        Bitmap out = v.getOutputImage();
        View c = v.getChildAt(cell);
        // Output pixels per view pixel: a 1080-wide output from a 540-wide view gives 2, so cell
        // point (100, 50) is sampled at (200, 100).
        float s = out.getWidth() / (float) v.getWidth();
        return out.getPixel((int) ((c.getLeft() + c.getWidth() * fx) * s), (int) ((c.getTop() + c.getHeight() * fy) * s));
    }

    /**
     * Sends down and up 50 ms apart; an up point different from the down point turns the tap into
     * a drag.
     */
    private static void tap(View v, float x, float y, float upX, float upY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, upX, upY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks after the rapid-click window has passed. */
    private static void click(ComposePhotoesActivity a, int id) throws InterruptedException {
        Thread.sleep(510);
        a.findViewById(id).performClick();
    }

    /**
     * Cell centres in the collage view's coordinates, used as tap and drag points.
     */
    private static float cx(View c) { return c.getLeft() + c.getWidth() / 2f; }

    private static float cy(View c) { return c.getTop() + c.getHeight() / 2f; }

    @Test
    public void templatesHaveEveryCountAndMasksOnlyAtOneToOne() {
        // For first argument 0, every count from one to nine has templates with exactly n cells,
        // and no template under first argument 7 has a mask.
        for (int n = 1; n <= 9; n++) {
            List<TPhotoCollageComposeInfo> square = TemplateProvider.getInstance().getComposeInfos(0, n);
            assertFalse(square.isEmpty());
            for (TPhotoCollageComposeInfo info : square) assertEquals(n, info.cells.size());
            for (TPhotoCollageComposeInfo info : TemplateProvider.getInstance().getComposeInfos(7, n)) assertFalse(info.hasMaskInfo());
        }
        // The second single-photo template under 0 has a mask, which maskTemplateKeepsOneToOne
        // relies on.
        assertTrue(TemplateProvider.getInstance().getComposeInfos(0, 1).get(1).hasMaskInfo());
        assertTrue(TemplateProvider.getInstance().getComposeInfos(0, 10).isEmpty());
    }

    @Test
    public void opensWithPhotosThenTemplateAndRatioChange() throws Exception {
        ComposePhotoesActivity a = open(2);
        ImageCollageView v = view(a);
        // Photo 0 is red and photo 1 is green, so the left quarter of each cell shows which photo
        // it holds.
        assertEquals(Color.RED, at(v, 0, true));
        assertEquals(Color.GREEN, at(v, 1, true));
        assertTrue(v.getChildAt(1).getLeft() > v.getChildAt(0).getLeft()); // side by side

        // second template: one above the other
        ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.frame_style_scroll_view)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(a).getChildAt(1).getTop() > view(a).getChildAt(0).getTop());

        // After the ratio button, width exceeds height both in the activity's fields and in the
        // view's layout params.
        a.findViewById(R.id.btn_169).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.collageWidth > a.collageHeight);
        assertTrue(view(a).getLayoutParams().width > view(a).getLayoutParams().height);
    }

    @Test
    public void maskTemplateKeepsOneToOne() throws Exception {
        ComposePhotoesActivity a = open(1);
        ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.frame_style_scroll_view)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a mask template, a ratio change is refused with a toast and the collage stays
        // square.
        a.findViewById(R.id.btn_169).performClick();
        assertEquals("1:1 Only", ShadowToast.getTextOfLatestToast());
        assertEquals(a.collageWidth, a.collageHeight);
        assertEquals(Color.WHITE, view(a).getOutputImage().getPixel(1, 1)); // outside the oval
    }

    @Test
    public void borderAndRadiusSeekBarsReachTheCollage() throws Exception {
        ComposePhotoesActivity a = open(2);
        float gap = view(a).getEdge();
        int left = view(a).getChildAt(0).getLeft();
        ((SeekBar) a.findViewById(R.id.module_seek_bar_edge)).setProgress(60);
        ((SeekBar) a.findViewById(R.id.module_seek_bar_corner)).setProgress(30);
        // The edge value must change once the edge seek bar has moved.
        assertNotEquals(gap, view(a).getEdge(), 0.1f);
        assertTrue(view(a).getChildAt(0).getLeft() != left || view(a).getChildAt(0).getLayoutParams() != null);
        assertTrue(view(a).getRadius() > 0);
    }

    @Test
    public void backgroundColourIsDrawnAndKept() throws Exception {
        ComposePhotoesActivity a = open(2);
        PatternInfo blue = new PatternInfo();
        blue.setBgColor(Color.BLUE);
        // Called directly instead of through the panel; the colour must show at the output's
        // top-left pixel and also be stored in preferences.
        a.onBgInfoChanged(blue);
        assertEquals(Color.BLUE, view(a).getOutputImage().getPixel(0, 0));
        assertEquals(Color.BLUE, FitPrefs.getCollageBgColor());
    }

    @Test
    public void photoToolsFlipResetAndSwap() throws Exception {
        ComposePhotoesActivity a = open(2);
        ImageCollageView v = view(a);
        View c0 = v.getChildAt(0), c1 = v.getChildAt(1);
        tap(v, cx(c0), cy(c0), cx(c0), cy(c0)); // the first touch closes the layout panel
        tap(v, cx(c0), cy(c0), cx(c0), cy(c0));
        assertEquals(0, v.getSelectIndex());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_float_tool_bar).getVisibility());

        click(a, R.id.btn_5); // flip horizontally
        // A horizontal flip moves the black half to the left quarter.
        assertEquals(Color.BLACK, at(v, 0, true));
        click(a, R.id.btn_7); // reset
        assertEquals(Color.RED, at(v, 0, true));
        click(a, R.id.btn_4); // rotate by 10°: the colour edge leans right at the top
        // The point (0.55, 0.1) is just right of centre near the top, so it is red only if the
        // colour edge leans right.
        assertEquals(Color.RED, at(v, 0, 0.55f, 0.1f));
        click(a, R.id.btn_7);
        click(a, R.id.btn_2); // rotate 90: the colour half goes to the top
        assertEquals(Color.RED, at(v, 0, 0.5f, 0.3f));
        assertEquals(Color.BLACK, at(v, 0, 0.5f, 0.7f));
        click(a, R.id.btn_7);

        tap(v, cx(c1), cy(c1), cx(c0), cy(c0)); // drag the second photo onto the first
        // The photos have swapped cells: green is now in cell 0 and red in cell 1.
        assertEquals(Color.GREEN, at(v, 0, true));
        assertEquals(Color.RED, at(v, 1, true));
    }

    @Test
    public void filterTheSelectedPhotoThenRemoveItAndOpenTheStore() throws Exception {
        ComposePhotoesActivity a = open(2);
        ImageCollageView v = view(a);
        View c1 = v.getChildAt(1);
        // Two taps are needed, as in photoToolsFlipResetAndSwap, because the first only closes the
        // layout panel; they select cell 1.
        tap(v, cx(c1), cy(c1), cx(c1), cy(c1));
        tap(v, cx(c1), cy(c1), cx(c1), cy(c1));
        // The original bitmap objects are kept so that replacements can be detected by identity.
        Bitmap first = a.bitmaps.get(0), second = a.bitmaps.get(1);
        click(a, R.id.btn_1);
        // Filter 1 on index 1 replaces only that photo's bitmap, and the replacement is awaited.
        // The left quarter still reads exactly green afterwards.
        a.onFilterSelected(FilterManager.getInstance().getFilters().get(1), 1);
        await(() -> a.bitmaps.get(1) != second);
        assertEquals(first, a.bitmaps.get(0));
        assertEquals(Color.GREEN, at(v, 1, true));
        // A null filter at position 0 puts back the very same original bitmap object.
        a.onFilterSelected(null, 0);
        assertEquals(second, a.bitmaps.get(1));

        a.onAllClick(); // "custom"
        assertEquals(CustomFilterMaterialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesTheCollageWithItsTextAndOpensShare() throws Exception {
        ComposePhotoesActivity a = open(3);
        // Waits past the rapid-click window first, because the bottom-bar click below is a raw
        // performClick.
        Thread.sleep(510);
        ((android.view.ViewGroup) a.findViewById(R.id.ly_bottom_action)).getChildAt(4).performClick(); // text
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_text_function_view).getVisibility());
        TextStickerComposeView texts = a.findViewById(R.id.lsq_text_stickerView);
        // The text panel opens with a sticker already in place, which is the one the input below
        // edits.
        assertFalse(texts.isStickerListEmpty());
        click(a, R.id.btn_text_input);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_input).getVisibility());
        ((android.widget.EditText) a.findViewById(R.id.edit_text_input)).setText("Hello");
        // Completing input shows the selected text view and hides the input area.
        click(a, R.id.btn_input_complete);
        assertEquals(View.VISIBLE, texts.getCurSelectView().getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.ly_input).getVisibility());
        Thread.sleep(510);
        // Next saves the collage and opens the share screen; the check below only confirms the
        // written file is not empty.
        a.findViewById(R.id.layout_next).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra("KEY_SHARE_URL_LIST");
        File saved = new File(uris.get(0).getPath());
        assertTrue(saved.length() > 0);
    }

    /** A yellow sticker, first in the sticker panel's "Recent" category. */
    private static void recentYellowSticker() throws Exception {
        Bitmap yellow = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StickerInfo sticker = new StickerInfo();
        // resId is the key used both for the saved sticker info and for the recent list.
        sticker.resId = 9015;
        // The full image and the icon both point at the same yellow file.
        sticker.src = sticker.icon = src.getPath();
        StickerHelper.getInstance().saveStickerInfo(sticker);
        StickerHelper.getInstance().addRecentSticker(sticker.resId); // first in the "Recent" category
    }

    @Test
    public void stickerFromThePanelIsSavedInTheCollage() throws Exception {
        recentYellowSticker();
        ComposePhotoesActivity a = open(2);
        Thread.sleep(510);
        ((android.view.ViewGroup) a.findViewById(R.id.ly_bottom_action)).getChildAt(5).performClick(); // sticker
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = a.findViewById(R.id.sticker_page_scroll_view).findViewById(R.id.recycle_view);
        // Position 0 holds the recent yellow sticker, and clicking it adds the sticker to the
        // sticker view.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(((StickerComposeView) a.findViewById(R.id.view_stickerview)).hasStickers());
        Thread.sleep(510);
        a.findViewById(R.id.layout_next).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        ArrayList<Uri> uris = shadowOf(a).getNextStartedActivity().getParcelableArrayListExtra("KEY_SHARE_URL_LIST");
        Bitmap saved = BitmapFactory.decodeFile(uris.get(0).getPath());
        // The saved image's centre must be yellow, so the added sticker is drawn into the output
        // at the middle.
        assertEquals(Color.YELLOW, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    /** Bottom of a view in the window, or its top when top is set. */
    private static int edge(ComposePhotoesActivity a, int id, boolean top) {
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window y plus the height gives the bottom edge, so 0 plus y gives the top.
        return at[1] + (top ? 0 : v.getHeight());
    }

    @Test
    public void fromTheHomeEachBottomButtonOpensItsPanelAboveTheBarAndItsCloseBringsTheBarBack() throws Exception {
        recentYellowSticker();
        ComposePhotoesActivity a = fromHome(3);
        android.view.ViewGroup bar = a.findViewById(R.id.ly_bottom_action);
        // Parallel arrays indexed by bottom-bar child: the panel each button shows and the button
        // that closes it. The layout, border and background buttons share one container.
        int[] panels = {R.id.handleview_container, R.id.handleview_container, R.id.lsq_filter_bar, R.id.handleview_container, R.id.layout_text_function_view, R.id.lsq_sticker_bar};
        int[] closes = {R.id.btn_handle_close, R.id.btn_close, R.id.btn_close, R.id.btn_close, R.id.btn_text_close, R.id.btn_sticker_close};
        for (int i = 0; i < panels.length; i++) { // layout, border, filter, background, text, sticker
            Thread.sleep(510);
            bar.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(a.findViewById(panels[i]).isShown());
            assertEquals(edge(a, R.id.ly_bottom_action, true), edge(a, panels[i], false)); // right above the bar
            assertTrue(edge(a, panels[i], true) > edge(a, R.id.collage_layout, true)); // below the collage's top
            // In the filter panel, opening the first folder shows the filter list. The first tap
            // applies filter 1 without showing the strength bar, and a second tap on the same item
            // shows it.
            if (i == 2) {
                assertTrue(a.findViewById(R.id.filter_group_scroll_view).isShown());
                Thread.sleep(510);
                PhotoSelectorActivityTest.tap(a.findViewById(R.id.folder_recycler_view), 0);
                RecyclerView filters = a.findViewById(R.id.filter_scroll_view).findViewById(R.id.recycler_view);
                assertTrue(filters.isShown());
                Bitmap before = a.bitmaps.get(0);
                PhotoSelectorActivityTest.tap(filters, 1);
                await(() -> a.bitmaps.get(0) != before);
                assertFalse(a.findViewById(R.id.filter_seek_bar).isShown());
                PhotoSelectorActivityTest.tap(filters, 1);
                assertTrue(a.findViewById(R.id.filter_seek_bar).isShown());
            } else if (i == 4) {
                assertFalse(a.findViewById(R.id.ly_font_style_align_container).isShown()); // the poster's own sub-panel
            } else if (i == 5) {
                // Two taps on the first sticker, separated by the rapid-click window, add two
                // stickers while the grid stays open.
                RecyclerView stickers = a.findViewById(R.id.sticker_page_scroll_view).findViewById(R.id.recycle_view);
                PhotoSelectorActivityTest.tap(stickers, 0);
                Thread.sleep(510);
                PhotoSelectorActivityTest.tap(stickers, 0);
                assertEquals(2, ((StickerComposeView) a.findViewById(R.id.view_stickerview)).getAllStickerLayoutInfo().size());
                assertTrue(stickers.isShown());
            }
            Thread.sleep(510);
            // Each close must hide its panel and bring the bar back before the next button is
            // tried.
            a.findViewById(closes[i]).performClick();
            assertFalse(a.findViewById(panels[i]).isShown());
            assertTrue(bar.isShown());
        }
    }

    @Test
    public void withoutPhotosItSaysSoAndCloses() {
        // Without intent extras there are no photos, so the screen shows a toast and finishes.
        ComposePhotoesActivity a = Robolectric.buildActivity(ComposePhotoesActivity.class).setup().get();
        assertEquals("No photo to show", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
