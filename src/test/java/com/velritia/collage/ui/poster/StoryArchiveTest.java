/*
 * Checks that stories saved through the singleton archive manager can be read back from disk,
 * reopened and deleted. The archive is written on a worker, so tests poll it with archived, which
 * idles the main looper and reads through a new manager until a condition holds. saveStory builds
 * a story with one page per poster id and a temp-file cover, then hands it to the singleton. The
 * second test drives the saved-story screen's list, preview and delete dialog against that
 * archive.
 */
package com.velritia.collage.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.ui.poster.activity.StoryCollectionActivity;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TStoryItemPage;
import com.velritia.collage.ui.poster.model.TStoryTemplateInfo;
import com.velritia.collage.util.PhotoStorage;
import com.velritia.collage.view.ProcessBarView;
import com.velritia.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class StoryArchiveTest {

    /**
     * Runs before each test; nulling the static field makes the next getInstance build a new
     * manager.
     */
    @Before
    public void freshManager() throws Exception {
        // the manager is a singleton: one made by an earlier test keeps that test's folder
        Field instance = StorySavedInfoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Reads the archive afresh until it meets the condition (the archive is written on a worker). */
    static TStoryTemplateInfo archived(long createTime, Predicate<TStoryTemplateInfo> done) throws InterruptedException {
        TStoryTemplateInfo story = null;
        // At most 100 rounds of 50 ms, about five seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            story = new StorySavedInfoManager().findStoryByCreateTime(createTime);
            if (done.test(story)) {
                break;
            }
            Thread.sleep(50);
        }
        // If the condition never held, the last read is returned and the caller's assertions fail
        // on it.
        return story;
    }

    static TStoryTemplateInfo saveStory(int... resIds) {
        TStoryTemplateInfo story = TStoryTemplateInfo.getNewInfo();
        for (int resId : resIds) {
            TPhotoComposeInfo info = new TPhotoComposeInfo();
            info.resId = resId;
            TStoryItemPage page = new TStoryItemPage(info);
            // Each page gets one photo at slot 0 whose path embeds the poster id, for example
            // /photos/30002.jpg, which the read-back test compares.
            page.addPhotoIndex(0, "/photos/" + resId + ".jpg");
            story.addPage(page);
        }
        // The cover is an 8×8 bitmap written as a temp file, the kind of file the temp clean-up in
        // the first test clears.
        story.setStoryCover(PhotoStorage.saveTempBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).getPath());
        StorySavedInfoManager.getInstance().saveStory(story);
        return story;
    }

    @Test
    public void archivedStoryReadsBackWithItsPagesAndCoverAndDeleteRemovesIt() throws Exception {
        TStoryTemplateInfo story = saveStory(30001, 30002);
        // the camera screen's clean-up must not take the cover
        PhotoStorage.clearTempFiles();

        TStoryTemplateInfo back = archived(story.getCreateTime(), s -> s != null);
        assertEquals(2, back.getCount());
        // Page 1 is the second id passed to saveStory, so this also checks that page order
        // survives the round trip.
        assertEquals(30002, back.getPage(1).composeInfo.resId);
        assertEquals("/photos/30002.jpg", back.getPage(1).imageUriList.get(0).imageUrl);
        assertEquals(story.getStoryName(), back.getStoryName());
        assertTrue(new File(back.getCoverImageUri()).exists());

        StorySavedInfoManager.getInstance().removeStory(story);
        // Removal is written on the worker too, so this polls until the story is gone.
        assertNull(archived(story.getCreateTime(), s -> s == null));
    }

    @Test
    public void storyListReopensAndDeletesASavedStory() throws Exception {
        TStoryTemplateInfo story = saveStory(30003);
        StoryCollectionActivity screen = Robolectric.buildActivity(StoryCollectionActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // Measuring and laying out at a fixed 1080×1920 makes the RecyclerView bind its rows;
        // before layout findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Taken before the delete so the shrink by one can be checked.
        int count = list.getAdapter().getItemCount();
        View cell = list.findViewHolderForAdapterPosition(0).itemView;
        // The assertion expects the story just saved in the first row.
        assertEquals(story.getStoryName(), ((TextView) cell.findViewById(R.id.tv_story_name)).getText().toString());

        cell.performClick();
        // Tapping the row starts a screen with the story's createTime as saved_story_id; the
        // default 0 would mean the extra was missing.
        assertEquals(story.getCreateTime(), shadowOf(screen).getNextStartedActivity().getLongExtra("saved_story_id", 0));

        // the preview plays every saved page, one progress segment each
        screen.findViewById(R.id.btn_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bars = screen.findViewById(R.id.progress_bar_container);
        assertEquals(count, bars.getChildCount());
        assertTrue(bars.getChildAt(0) instanceof ProcessBarView);

        cell.performLongClick();
        // The long press opens a dialog whose delete button removes the row from the adapter at
        // once, while the archive entry goes later, hence the poll below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_del_story).performClick();
        assertEquals(count - 1, list.getAdapter().getItemCount());
        assertNull(archived(story.getCreateTime(), s -> s == null));
    }
}
