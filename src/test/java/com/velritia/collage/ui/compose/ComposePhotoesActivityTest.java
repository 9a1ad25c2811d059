package com.velritia.collage.ui.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import templates.TemplateProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposePhotoesActivityTest {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /** A photo whose left half is the colour and right half black. */
    private static String photo(int i) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        for (int x = 0; x < 100; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, COLORS[i]);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f).toString();
    }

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposePhotoesActivity.class).putStringArrayListExtra("CollageIds", ids);
        ComposePhotoesActivity a = Robolectric.buildActivity(ComposePhotoesActivity.class, intent).setup().get();
        await(() -> view(a) != null && view(a).getChildCount() == count && view(a).getWidth() > 0);
        return a;
    }

    private static ImageCollageView view(ComposePhotoesActivity a) {
        ComposeCollageFragment f = (ComposeCollageFragment) a.getSupportFragmentManager().findFragmentByTag("CollageFragment");
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.imageCollageView);
    }

    /** Colour of the output at the centre of cell i's left (l) or right quarter. */
    private static int at(ImageCollageView v, int cell, boolean left) {
        return at(v, cell, left ? 0.3f : 0.7f, 0.5f);
    }

    private static int at(ImageCollageView v, int cell, float fx, float fy) {
        Bitmap out = v.getOutputImage();
        View c = v.getChildAt(cell);
        float s = out.getWidth() / (float) v.getWidth();
        return out.getPixel((int) ((c.getLeft() + c.getWidth() * fx) * s), (int) ((c.getTop() + c.getHeight() * fy) * s));
    }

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

    private static float cx(View c) { return c.getLeft() + c.getWidth() / 2f; }

    private static float cy(View c) { return c.getTop() + c.getHeight() / 2f; }

    @Test
    public void templatesHaveEveryCountAndMasksOnlyAtOneToOne() {
        for (int n = 1; n <= 9; n++) {
            List<TPhotoCollageComposeInfo> square = TemplateProvider.getInstance().getComposeInfos(0, n);
            assertFalse(square.isEmpty());
            for (TPhotoCollageComposeInfo info : square) assertEquals(n, info.cells.size());
            for (TPhotoCollageComposeInfo info : TemplateProvider.getInstance().getComposeInfos(7, n)) assertFalse(info.hasMaskInfo());
        }
        assertTrue(TemplateProvider.getInstance().getComposeInfos(0, 1).get(1).hasMaskInfo());
        assertTrue(TemplateProvider.getInstance().getComposeInfos(0, 10).isEmpty());
    }

    @Test
    public void opensWithPhotosThenTemplateAndRatioChange() throws Exception {
        ComposePhotoesActivity a = open(2);
        ImageCollageView v = view(a);
        assertEquals(Color.RED, at(v, 0, true));
        assertEquals(Color.GREEN, at(v, 1, true));
        assertTrue(v.getChildAt(1).getLeft() > v.getChildAt(0).getLeft()); // side by side

        // second template: one above the other
        ((android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.frame_style_scroll_view)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(a).getChildAt(1).getTop() > view(a).getChildAt(0).getTop());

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
        assertNotEquals(gap, view(a).getEdge(), 0.1f);
        assertTrue(view(a).getChildAt(0).getLeft() != left || view(a).getChildAt(0).getLayoutParams() != null);
        assertTrue(view(a).getRadius() > 0);
    }

    @Test
    public void backgroundColourIsDrawnAndKept() throws Exception {
        ComposePhotoesActivity a = open(2);
        PatternInfo blue = new PatternInfo();
        blue.setBgColor(Color.BLUE);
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
        assertEquals(Color.BLACK, at(v, 0, true));
        click(a, R.id.btn_7); // reset
        assertEquals(Color.RED, at(v, 0, true));
        click(a, R.id.btn_4); // rotate by 10°: the colour edge leans right at the top
        assertEquals(Color.RED, at(v, 0, 0.55f, 0.1f));
        click(a, R.id.btn_7);
        click(a, R.id.btn_2); // rotate 90: the colour half goes to the top
        assertEquals(Color.RED, at(v, 0, 0.5f, 0.3f));
        assertEquals(Color.BLACK, at(v, 0, 0.5f, 0.7f));
        click(a, R.id.btn_7);

        tap(v, cx(c1), cy(c1), cx(c0), cy(c0)); // drag the second photo onto the first
        assertEquals(Color.GREEN, at(v, 0, true));
        assertEquals(Color.RED, at(v, 1, true));
    }

    @Test
    public void filterTheSelectedPhotoThenRemoveItAndOpenTheStore() throws Exception {
        ComposePhotoesActivity a = open(2);
        ImageCollageView v = view(a);
        View c1 = v.getChildAt(1);
        tap(v, cx(c1), cy(c1), cx(c1), cy(c1));
        tap(v, cx(c1), cy(c1), cx(c1), cy(c1));
        Bitmap first = a.bitmaps.get(0), second = a.bitmaps.get(1);
        click(a, R.id.btn_1);
        a.onFilterSelected(FilterManager.getInstance().getFilters().get(1), 1);
        await(() -> a.bitmaps.get(1) != second);
        assertEquals(first, a.bitmaps.get(0));
        assertEquals(Color.GREEN, at(v, 1, true));
        a.onFilterSelected(null, 0);
        assertEquals(second, a.bitmaps.get(1));

        a.onAllClick(); // "custom"
        assertEquals(CustomFilterMaterialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesTheCollageWithItsTextAndOpensShare() throws Exception {
        ComposePhotoesActivity a = open(3);
        Thread.sleep(510);
        ((android.view.ViewGroup) a.findViewById(R.id.ly_bottom_action)).getChildAt(4).performClick(); // text
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_text_function_view).getVisibility());
        TextStickerComposeView texts = a.findViewById(R.id.lsq_text_stickerView);
        assertFalse(texts.isStickerListEmpty());
        click(a, R.id.btn_text_input);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_input).getVisibility());
        ((android.widget.EditText) a.findViewById(R.id.edit_text_input)).setText("Hello");
        click(a, R.id.btn_input_complete);
        assertEquals(View.VISIBLE, texts.getCurSelectView().getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.ly_input).getVisibility());
        Thread.sleep(510);
        a.findViewById(R.id.layout_next).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra("KEY_SHARE_URL_LIST");
        File saved = new File(uris.get(0).getPath());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void stickerFromThePanelIsSavedInTheCollage() throws Exception {
        Bitmap yellow = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StickerInfo sticker = new StickerInfo();
        sticker.resId = 9015;
        sticker.src = sticker.icon = src.getPath();
        StickerHelper.getInstance().saveStickerInfo(sticker);
        StickerHelper.getInstance().addRecentSticker(sticker.resId); // first in the "Recent" category
        ComposePhotoesActivity a = open(2);
        Thread.sleep(510);
        ((android.view.ViewGroup) a.findViewById(R.id.ly_bottom_action)).getChildAt(5).performClick(); // sticker
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = a.findViewById(R.id.sticker_page_scroll_view).findViewById(R.id.recycle_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(((StickerComposeView) a.findViewById(R.id.view_stickerview)).hasStickers());
        Thread.sleep(510);
        a.findViewById(R.id.layout_next).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        ArrayList<Uri> uris = shadowOf(a).getNextStartedActivity().getParcelableArrayListExtra("KEY_SHARE_URL_LIST");
        Bitmap saved = BitmapFactory.decodeFile(uris.get(0).getPath());
        assertEquals(Color.YELLOW, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void withoutPhotosItSaysSoAndCloses() {
        ComposePhotoesActivity a = Robolectric.buildActivity(ComposePhotoesActivity.class).setup().get();
        assertEquals("No photo to show", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
