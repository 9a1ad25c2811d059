package com.velritia.collage.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TStoryItemPage;
import com.velritia.collage.ui.poster.model.TStoryTemplateInfo;
import com.velritia.collage.util.PhotoStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class StoryArchiveTest {

    /** Reads the archive afresh until it meets the condition (the archive is written on a worker). */
    static TStoryTemplateInfo archived(long createTime, Predicate<TStoryTemplateInfo> done) throws InterruptedException {
        TStoryTemplateInfo story = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            story = new StorySavedInfoManager().findStoryByCreateTime(createTime);
            if (done.test(story)) {
                break;
            }
            Thread.sleep(50);
        }
        return story;
    }

    static TStoryTemplateInfo saveStory(int... resIds) {
        TStoryTemplateInfo story = TStoryTemplateInfo.getNewInfo();
        for (int resId : resIds) {
            TPhotoComposeInfo info = new TPhotoComposeInfo();
            info.resId = resId;
            TStoryItemPage page = new TStoryItemPage(info);
            page.addPhotoIndex(0, "/photos/" + resId + ".jpg");
            story.addPage(page);
        }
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
        assertEquals(30002, back.getPage(1).composeInfo.resId);
        assertEquals("/photos/30002.jpg", back.getPage(1).imageUriList.get(0).imageUrl);
        assertEquals(story.getStoryName(), back.getStoryName());
        assertTrue(new File(back.getCoverImageUri()).exists());

        StorySavedInfoManager.getInstance().removeStory(story);
        assertNull(archived(story.getCreateTime(), s -> s == null));
    }
}
