/*
 * Robolectric tests of the poster editor. open() writes a red and a blue PNG into a temporary
 * folder, and start() launches PosterComposeActivity with their paths, then waits until every mask
 * slot shows a photo. Each test then clicks tool buttons, feeds touch events or calls the activity
 * directly. It reads the results from the page fragments the ViewPager's StoryPagerAdapter holds
 * and from the masks found by walking the view tree. The controller field keeps the one live
 * editor, which close() destroys after each test along with the fake subscription and the system
 * property some tests set. click waits out the buttons' debounce before clicking, and waitFor
 * polls the main looper while background work finishes.
 */
package com.velritia.collage.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.prisavia.billinglib.BillingManager;
import com.prisavia.billinglib.BillingManagerTest;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.ui.custom.TextSeekBar;
import com.velritia.collage.ui.custom.text.TextStickerView;
import com.velritia.collage.ui.main.SubscriptionActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.collage.ui.poster.fragment.PosterComposeFragment;
import com.velritia.collage.ui.poster.fragment.StoryCollectionPreviewFragment;
import com.velritia.collage.ui.poster.fragment.StoryItemPreviewFragment;
import com.velritia.collage.ui.poster.view.PosterComposeView;
import com.velritia.collage.ui.poster.view.PosterItemView;
import com.velritia.collage.ui.poster.view.PosterMaskView;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.view.ColorCircleItemView;
import com.velritia.collagemaker.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The poster editor opened the way the multi-photo picker opens it, on photos made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterComposeActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The controller of the editor the test built; start() replaces it, and close() tears the
     * current one down.
     */
    private ActivityController<PosterComposeActivity> controller;

    // the page cache is a singleton that only the activity's destroy clears
    @After
    public void close() {
        // Removes the fake subscription the text test grants, so other tests see a user without
        // one. Also clears the local folder property the sticker test sets.
        BillingClient.OWNED_FOR_TESTS.clear();
        System.clearProperty("firebase.local.dir");
        controller.pause().stop().destroy();
    }

    @Test
    public void pickedPhotosFillTheTemplateAndEveryPageIsExportedToTheShareScreen() throws Exception {
        PosterComposeActivity activity = open();
        // Saving writes the page to a file and then starts the share screen; the polling covers
        // the time the export takes.
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        ArrayList<?> uris = share.getParcelableArrayListExtra("KEY_SHARE_URL_LIST");
        // One page gives one exported file, which must not be empty.
        assertEquals(1, uris.size());
        assertTrue(new File(((Uri) uris.get(0)).getPath()).length() > 0);
    }

    @Test
    public void theTemplatePickerHasATabPerPhotoCountAndAddsThePickedPoster() throws Exception {
        PosterComposeActivity activity = open();
        activity.findViewById(R.id.btn_add_page).performClick();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertTrue(tabs.getTabCount() >= 4);
        View picker = activity.findViewById(R.id.template_fragment_container);
        // The template grid fills after the picker opens, so the test polls until a first cell
        // exists.
        waitFor(() -> picker.findViewById(R.id.recycle_view) != null && ((RecyclerView) picker.findViewById(R.id.recycle_view)).getChildCount() > 0);
        RecyclerView grid = picker.findViewById(R.id.recycle_view);
        ((PosterItemView) grid.findViewHolderForAdapterPosition(0)).getImageView().performClick();
        ViewPager pages = activity.findViewById(R.id.view_pager);
        waitFor(() -> pages.getAdapter().getCount() == 2);

        // The colour goes to the page just added, at index 1.
        activity.onColorChanged(Color.GREEN);
        View background = ((PosterComposeActivity.StoryPagerAdapter) pages.getAdapter()).getFragment(1).posterView().findViewById(R.id.view_background);
        assertEquals(Color.GREEN, ((ColorDrawable) background.getBackground()).getColor());

        click(activity, R.id.btn_edit);
        // Edit mode shows the delete button, and deleting drops the pages back to one.
        click(activity, R.id.btn_page_del);
        assertEquals(1, pages.getAdapter().getCount());
        TextView title = activity.findViewById(R.id.tv_title);
        // A touch down on the title opens its edit field. The typed text reaches the title only
        // once the size change reports the keyboard closing.
        shadowOf(title).getOnTouchListener().onTouch(title, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((TextView) activity.findViewById(R.id.et_title)).setText("Trip");
        activity.onSizeChanged(0, 0); // the keyboard closed
        assertEquals("Trip", title.getText().toString());
    }

    @Test
    public void aTappedSlotsDeleteToolEmptiesItAndClearsTheSelectionToNone() throws Exception {
        PosterComposeActivity activity = open();
        View root = activity.findViewById(R.id.view_activity_root);
        // The second slot in view order, filled with the blue photo.
        PosterMaskView second = masks(root).get(1);
        second.onSingleTap();
        // Each mask sits two levels below its poster view.
        PosterComposeView poster = (PosterComposeView) second.getParent().getParent();
        assertEquals(1, poster.getSelectIndex());
        assertEquals(View.VISIBLE, poster.findViewById(R.id.ly_photo_tools).getVisibility());
        // Deleting empties just this slot and resets the selection to -1, meaning no slot is
        // selected.
        poster.findViewById(R.id.btn_photo_delete).performClick();
        assertTrue(second.isImageEmpty());
        assertEquals(1, filled(masks(root)));
        assertEquals(-1, poster.getSelectIndex());
    }

    @Test
    public void aLongPressedPhotoDraggedOntoAnotherSlotSwapsTheirPhotos() throws Exception {
        PosterComposeActivity activity = open();
        List<PosterMaskView> masks = masks(activity.findViewById(R.id.view_activity_root));
        Bitmap first = masks.get(0).getImage(), second = masks.get(1).getImage();
        // Touches go to the mask's second child, where a finger on the photo would land.
        View from = masks.get(0).getChildAt(1);
        ViewGroup.MarginLayoutParams a = (ViewGroup.MarginLayoutParams) masks.get(0).getLayoutParams(), b = (ViewGroup.MarginLayoutParams) masks.get(1).getLayoutParams();
        // Offset from the first slot's centre to the second's, taken from their margins. For
        // example, lefts of 0 and 120 with widths of 100 each give dx = 170 - 50 = 120.
        float dx = b.leftMargin + b.width / 2f - a.leftMargin - a.width / 2f, dy = b.topMargin + b.height / 2f - a.topMargin - a.height / 2f;
        long t = SystemClock.uptimeMillis();
        // Presses at (5, 5) and holds the looper for a second, so the long-press timeout fires
        // before the move.
        from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves to the same spot shifted by the centre offset, which is over the second slot, then
        // lifts there to drop.
        from.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        from.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
        assertEquals(second, masks.get(0).getImage());
        assertEquals(first, masks.get(1).getImage());

        // a filter on the first slot now works on the photo that was dropped there
        masks.get(0).onSingleTap();
        // Applies filter index 2 to the selected first slot; the wait ends once that slot's bitmap
        // is replaced.
        page(activity, 0).applyFilterInBackground(FilterManager.getInstance().getFilters().get(2));
        waitFor(() -> masks.get(0).getImage() != second);
        // Blue shows the filter worked on the dropped blue photo, not on the red one that was
        // there before.
        assertEquals(Color.BLUE, masks.get(0).getImage().getPixel(1, 1));
    }

    @Test
    public void aStickerTappedInTheBarIsAddedToThePageAndPreviewedAtThePagesScale() throws Exception {
        // Points the local folder property at a directory under the working directory; close()
        // clears it.
        System.setProperty("firebase.local.dir", new File("firebase-local").getAbsolutePath());
        PosterComposeActivity activity = open();
        click(activity, R.id.btn_sticker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lsq_sticker_bar).getVisibility());
        RecyclerView grid = activity.findViewById(R.id.sticker_page_scroll_view).findViewById(R.id.recycle_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick(); // a served sticker, not yet on the device
        // The sticker is added after the click returns, so the test polls for it.
        waitFor(() -> page(activity, 0).stickerView().hasStickers());

        // the story preview draws the page wider than the editor does, the sticker with it
        float onPage = page(activity, 0).stickerView().getAllStickerLayoutInfo().get(0).scaleFact;
        int pageWidth = page(activity, 0).posterView().getWidth();
        click(activity, R.id.btn_preview);
        Fragment preview = activity.getSupportFragmentManager().findFragmentById(R.id.container_preview);
        StoryItemPreviewFragment item = (StoryItemPreviewFragment) preview.getChildFragmentManager().getFragments().get(0);
        // Preview width over editor page width; for example, 700 over 500 gives 1.4. A sticker at
        // 0.5 on the page must then be at 0.7 in the preview, within 0.01.
        float scale = item.getView().findViewById(R.id.compose_container).getWidth() / (float) pageWidth;
        assertTrue(scale > 1.1f);
        assertEquals(onPage * scale, item.getStickerView().getAllStickerLayoutInfo().get(0).scaleFact, 0.01f);
    }

    @Test
    public void fiveAndNinePickedPhotosEachGetASlot() throws Exception {
        for (int count : new int[] {5, 9}) {
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < count; i++) paths.add(photo(Color.RED));
            // No template id or count is passed here, yet each photo must still get its own slot.
            start(new Intent(RuntimeEnvironment.getApplication(), PosterComposeActivity.class).putStringArrayListExtra("CollageIds", paths), count);
            // The five-photo editor is destroyed before the next start overwrites the controller;
            // close() ends the nine-photo one.
            if (count == 5) controller.pause().stop().destroy();
        }
    }

    @Test
    public void theTextToolsSetFontAlignmentAndSizeAndOnlyAVipPicksTheColourFromThePage() throws Exception {
        PosterComposeActivity activity = open();
        click(activity, R.id.btn_text);
        // After the text button, the selected text view is the one the tools below must change.
        TextStickerView text = page(activity, 0).textStickerView().getCurSelectView();
        String font = text.getFontInfo().fontFileName;
        int size = text.getTextSize();
        click(activity, R.id.btn_text_font);
        RecyclerView fonts = activity.findViewById(R.id.font_scroll_view).findViewById(R.id.recycler_view);
        // Font item 2 must differ from the starting font.
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNotEquals(font, text.getFontInfo().fontFileName);
        click(activity, R.id.btn_text_style_align);
        activity.findViewById(R.id.btn_align_right).performClick();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text.getTextAlign());
        click(activity, R.id.btn_text_size_spacing);
        SeekBar sizeBar = activity.findViewById(R.id.seek_bar_font_size);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(sizeBar).getOnSeekBarChangeListener();
        // The test brackets the progress change with start and stop calls, as a drag would, so the
        // size change goes through the drag callbacks.
        drag.onStartTrackingTouch(sizeBar);
        sizeBar.setProgress(sizeBar.getMax());
        drag.onStopTrackingTouch(sizeBar);
        assertTrue(text.getTextSize() > size);

        click(activity, R.id.btn_text_color);
        // Without a subscription, the eye dropper opens the subscription screen instead of the
        // picker.
        activity.findViewById(R.id.btn_color_straw).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ArrayList<Purchase> owned = new ArrayList<>();
        owned.add(BillingManagerTest.purchase(0));
        // A fake owned subscription, followed by a purchase query and a looper idle, makes the
        // user a subscriber before the second tap.
        BillingClient.OWNED_FOR_TESTS.put("subs", owned);
        BillingManager.getInstance().queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_color_straw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_touch_select_straw).getVisibility());
        // Picking a colour with the dropper adds it to the end of the recent colours row, and
        // tapping that item applies its fill colour to the text.
        activity.findViewById(R.id.btn_select_straw_color).performClick();
        ViewGroup recent = activity.findViewById(R.id.container_straw_color_item);
        int picked = ((ColorCircleItemView) recent.getChildAt(recent.getChildCount() - 1)).getFillColor();
        recent.getChildAt(recent.getChildCount() - 1).performClick();
        assertEquals(picked, text.getTextColor());
    }

    @Test
    public void aTypedTextShowsAfterDoneAndStaysShownWhenAnotherTextIsAdded() throws Exception {
        PosterComposeActivity activity = open();
        click(activity, R.id.btn_text);
        View page = page(activity, 0).getView();
        TextStickerView first = page(activity, 0).textStickerView().getCurSelectView();
        ((TextView) page.findViewById(R.id.edit_text_input)).setText("Hello");
        Thread.sleep(600); // Done drops a click within 500 ms (wall clock) of the last one too
        page.findViewById(R.id.btn_input_complete).performClick();
        // Done keeps the typed text shown and hides the input panel.
        assertEquals(View.VISIBLE, first.getVisibility());
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.ly_input).getVisibility());
        click(activity, R.id.btn_text_add);
        // Adding another text reopens the input panel, and the first text stays visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ly_input).getVisibility());
        assertEquals(View.VISIBLE, first.getVisibility());
    }

    @Test
    public void aBackgroundTextureIsDrawnBehindThePageResetBringsBackTheTemplatesAndTheEyeDropperIsForVipOnly() throws Exception {
        PosterComposeActivity activity = open();
        click(activity, R.id.btn_bg);
        activity.findViewById(R.id.btn_textures).performClick();
        // A second on the looper lets the texture list load and lay out before its item is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView textures = activity.findViewById(R.id.view_textures);
        // The swatch of texture 1 sets a bitmap on the background image.
        textures.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.collage_bg_view).performClick();
        ImageView background = page(activity, 0).posterView().findViewById(R.id.view_background);
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        // Reset removes the texture bitmap and restores the template's background colour.
        click(activity, R.id.btn_reset);
        assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        assertEquals(Color.parseColor("#F0E6D2"), ((ColorDrawable) background.getBackground()).getColor());
        // The user is not a subscriber here, so the eye dropper opens the subscription screen.
        activity.findViewById(R.id.btn_eye_drop).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPipPosterFilledThroughTheSinglePickerShowsItsPhotoBlurredBehindIt() throws Exception {
        PosterComposeActivity activity = open();
        // A one-slot PIP poster parsed from JSON is added as a second page, and its slot gets a
        // photo only through the picker.
        activity.onPosterSelected(PosterConfigParser.parseNetworkPosterInfo("{\"resId\": \"30009\", \"isPip\": true, \"photoMaskInfoArray\": "
                + "[{\"backgroundFrame\": \"120,200,300,300\", \"innerFrame\": \"0,0,300,300\"}]}", 30009));
        ViewPager pages = activity.findViewById(R.id.view_pager);
        waitFor(() -> pages.getAdapter().getCount() == 2 && page(activity, 1).posterView() != null && !masks(page(activity, 1).posterView()).isEmpty());
        PosterMaskView slot = masks(page(activity, 1).posterView()).get(0);
        // Tapping the slot opens the single photo picker for a result.
        slot.onSingleTap();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSinglePhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // Returns a red photo's path as the picker's result. The wait then needs both the slot
        // filled and a drawable set on the page background.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("RequestUriString", photo(Color.RED)));
        ImageView background = page(activity, 1).posterView().findViewById(R.id.view_background);
        waitFor(() -> !slot.isImageEmpty() && background.getDrawable() != null);
    }

    @Test
    public void aSlotFilterKeepsItsStrengthAndTheTextAndPreviewPanelsOpen() throws Exception {
        PosterComposeActivity activity = open();
        PosterMaskView second = masks(activity.findViewById(R.id.view_activity_root)).get(1);
        second.onSingleTap();
        ((View) second.getParent().getParent()).findViewById(R.id.btn_photo_edit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lsq_filter_bar).getVisibility());
        RecyclerView filters = activity.findViewById(R.id.filter_scroll_view).findViewById(R.id.recycler_view);
        // A second on the looper lets the filter thumbnails load before item 2 is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        // each filter render runs on a thread of its own: let it end before the next step
        View loading = page(activity, 0).getView().findViewById(R.id.loading_container);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        SeekBar strength = activity.findViewById(R.id.filter_seek_bar).findViewById(R.id.seek_bar);
        // The level is applied by the TextSeekBar's stop-tracking call, as at the end of a drag;
        // progress 40 is expected to give level 0.4.
        strength.setProgress(40);
        ((TextSeekBar) activity.findViewById(R.id.filter_seek_bar)).onStopTrackingTouch(strength);
        // Waits for the second render to end and for slot 1's filter id to be recorded.
        waitFor(() -> loading.getVisibility() != View.VISIBLE && page(activity, 0).getFilterIds().get(1) != null);
        assertEquals(0.4f, page(activity, 0).getFilterLevel(), 0.001f);
        click(activity, R.id.btn_filter_close);

        // Opening the text tools while a slot is selected shows the text panel and leaves a text
        // selected on page 0.
        click(activity, R.id.btn_text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_text_function_view).getVisibility());
        ViewPager pages = activity.findViewById(R.id.view_pager);
        assertTrue(((PosterComposeActivity.StoryPagerAdapter) pages.getAdapter()).getFragment(0).textStickerView().hasSelection());

        // Preview shows the collection preview fragment in its own container.
        click(activity, R.id.btn_preview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_preview).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_preview) instanceof StoryCollectionPreviewFragment);
    }

    // the main buttons drop a click that comes within 500 ms (wall clock) of the last one
    private static void click(PosterComposeActivity activity, int id) throws InterruptedException {
        Thread.sleep(600);
        activity.findViewById(id).performClick();
        // One second of looper time runs the work the click posted, including delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PosterComposeFragment page(PosterComposeActivity activity, int index) {
        // Pages are fragments kept by the pager's adapter; index 0 is the page opened first.
        return ((PosterComposeActivity.StoryPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getFragment(index);
    }

    private String photo(int color) throws Exception {
        // A 40 by 30 PNG of one colour in a new temp file; its path is what the editor receives as
        // a photo.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private PosterComposeActivity open() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        // Red then blue, so slot 0 gets the red photo and slot 1 the blue one, as the swap and
        // filter checks expect.
        paths.add(photo(Color.RED));
        paths.add(photo(Color.BLUE));
        // Extras as the multi picker sends them: the paths, the template id and the photo count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterComposeActivity.class)
                .putStringArrayListExtra("CollageIds", paths)
                .putExtra("post_resid", 20002)
                .putExtra("post_imagecount", 2);
        return start(intent, 2);
    }

    // opens the editor as the multi picker does and waits for each photo to fill a slot of its own
    private PosterComposeActivity start(Intent intent, int count) throws Exception {
        // setup() runs create, start and resume, and photos load after that, so the slots are
        // polled.
        controller = Robolectric.buildActivity(PosterComposeActivity.class, intent).setup();
        PosterComposeActivity activity = controller.get();
        View root = activity.findViewById(R.id.view_activity_root);
        waitFor(() -> filled(masks(root)) == count);
        // Exactly one slot per photo, with no extra empty slots.
        assertEquals(count, masks(root).size());
        return activity;
    }

    private static int filled(List<PosterMaskView> masks) {
        int n = 0;
        for (PosterMaskView mask : masks) if (!mask.isImageEmpty()) n++;
        return n;
    }

    private static List<PosterMaskView> masks(View view) {
        List<PosterMaskView> found = new ArrayList<>();
        // Depth-first in child order, without looking inside a mask, so list indices follow the
        // view tree.
        if (view instanceof PosterMaskView) found.add((PosterMaskView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(masks(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a looper idle and a 10 ms sleep, about ten seconds; after that the
        // assertion fails if the condition still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
