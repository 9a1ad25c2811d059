package com.velritia.collage.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.collage.ui.poster.fragment.StoryCollectionPreviewFragment;
import com.velritia.collage.ui.poster.view.PosterComposeView;
import com.velritia.collage.ui.poster.view.PosterItemView;
import com.velritia.collage.ui.poster.view.PosterMaskView;
import com.velritia.collage.ui.share.PhotoShareActivity;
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
    private ActivityController<PosterComposeActivity> controller;

    // the page cache is a singleton that only the activity's destroy clears
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void pickedPhotosFillTheTemplateAndEveryPageIsExportedToTheShareScreen() throws Exception {
        PosterComposeActivity activity = open();
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        ArrayList<?> uris = share.getParcelableArrayListExtra("KEY_SHARE_URL_LIST");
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
        waitFor(() -> picker.findViewById(R.id.recycle_view) != null && ((RecyclerView) picker.findViewById(R.id.recycle_view)).getChildCount() > 0);
        RecyclerView grid = picker.findViewById(R.id.recycle_view);
        ((PosterItemView) grid.findViewHolderForAdapterPosition(0)).getImageView().performClick();
        ViewPager pages = activity.findViewById(R.id.view_pager);
        waitFor(() -> pages.getAdapter().getCount() == 2);

        activity.onColorChanged(Color.GREEN);
        View background = ((PosterComposeActivity.StoryPagerAdapter) pages.getAdapter()).getFragment(1).posterView().findViewById(R.id.view_background);
        assertEquals(Color.GREEN, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void aTappedSlotsDeleteToolEmptiesItAndClearsTheSelectionToNone() throws Exception {
        PosterComposeActivity activity = open();
        View root = activity.findViewById(R.id.view_activity_root);
        PosterMaskView second = masks(root).get(1);
        second.onSingleTap();
        PosterComposeView poster = (PosterComposeView) second.getParent().getParent();
        assertEquals(1, poster.getSelectIndex());
        assertEquals(View.VISIBLE, poster.findViewById(R.id.ly_photo_tools).getVisibility());
        poster.findViewById(R.id.btn_photo_delete).performClick();
        assertTrue(second.isImageEmpty());
        assertEquals(1, filled(masks(root)));
        assertEquals(-1, poster.getSelectIndex());
    }

    @Test
    public void aLongPressedPhotoDraggedOntoAnotherSlotSwapsTheirPhotos() throws Exception {
        List<PosterMaskView> masks = masks(open().findViewById(R.id.view_activity_root));
        Bitmap first = masks.get(0).getImage(), second = masks.get(1).getImage();
        View from = masks.get(0).getChildAt(1);
        ViewGroup.MarginLayoutParams a = (ViewGroup.MarginLayoutParams) masks.get(0).getLayoutParams(), b = (ViewGroup.MarginLayoutParams) masks.get(1).getLayoutParams();
        float dx = b.leftMargin + b.width / 2f - a.leftMargin - a.width / 2f, dy = b.topMargin + b.height / 2f - a.topMargin - a.height / 2f;
        long t = SystemClock.uptimeMillis();
        from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        from.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        from.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
        assertEquals(second, masks.get(0).getImage());
        assertEquals(first, masks.get(1).getImage());
    }

    @Test
    public void theStickerButtonOpensTheStickerBar() throws Exception {
        PosterComposeActivity activity = open();
        click(activity, R.id.btn_sticker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lsq_sticker_bar).getVisibility());
    }

    @Test
    public void theSlotFilterTextAndPreviewPanelsOpen() throws Exception {
        PosterComposeActivity activity = open();
        PosterMaskView second = masks(activity.findViewById(R.id.view_activity_root)).get(1);
        second.onSingleTap();
        ((View) second.getParent().getParent()).findViewById(R.id.btn_photo_edit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lsq_filter_bar).getVisibility());
        click(activity, R.id.btn_filter_close);

        click(activity, R.id.btn_text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_text_function_view).getVisibility());
        ViewPager pages = activity.findViewById(R.id.view_pager);
        assertTrue(((PosterComposeActivity.StoryPagerAdapter) pages.getAdapter()).getFragment(0).textStickerView().hasSelection());

        click(activity, R.id.btn_preview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_preview).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_preview) instanceof StoryCollectionPreviewFragment);
    }

    // the main buttons drop a click that comes within 500 ms (wall clock) of the last one
    private static void click(PosterComposeActivity activity, int id) throws InterruptedException {
        Thread.sleep(600);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private PosterComposeActivity open() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            picture.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            File file = folder.newFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterComposeActivity.class)
                .putStringArrayListExtra("CollageIds", paths)
                .putExtra("post_resid", 20002)
                .putExtra("post_imagecount", 2);
        controller = Robolectric.buildActivity(PosterComposeActivity.class, intent).setup();
        PosterComposeActivity activity = controller.get();
        View root = activity.findViewById(R.id.view_activity_root);
        waitFor(() -> filled(masks(root)) == 2);
        assertEquals(2, masks(root).size());
        return activity;
    }

    private static int filled(List<PosterMaskView> masks) {
        int n = 0;
        for (PosterMaskView mask : masks) if (!mask.isImageEmpty()) n++;
        return n;
    }

    private static List<PosterMaskView> masks(View view) {
        List<PosterMaskView> found = new ArrayList<>();
        if (view instanceof PosterMaskView) found.add((PosterMaskView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(masks(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
