/*
 * Checks poster config parsing and the built-in poster catalogue. One test reads a bundled
 * poster's config.json and checks its size, photo slots, first text decoration and icon. Another
 * walks every collection the singleton manager builds and checks each poster's slot count against
 * its collection. The last parses a served poster under another default locale and checks its
 * folder name.
 */
package com.velritia.collage.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.velritia.collage.ui.poster.model.StoryCollectionInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.io.AssetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** A built-in poster folder read by the config parser, and the template picker's tabs built from them. */
@RunWith(RobolectricTestRunner.class)
public class PosterConfigParserTest {

    @Test
    public void aPosterFolderParsesIntoSlotsDecorationsAndItsIcon() {
        String json = AssetUtil.readAssetText(RuntimeEnvironment.getApplication(), "posters/20003/config.json");
        TPhotoComposeInfo info = PosterConfigParser.parseAssetPosterInfo(json, 20003);
        assertEquals("posters/20003", info.folderName);
        assertEquals(540, info.width, 0);
        assertEquals(3, info.imageCount);
        assertEquals(new RectF(20, 20, 520, 313), info.photoMaskInfoArray.get(0).backgroundFrame);
        // The inner frame is the slot's background frame moved to the origin: 520 − 20 = 500 wide
        // and 313 − 20 = 293 high.
        assertEquals(new RectF(0, 0, 500, 293), info.photoMaskInfoArray.get(0).innerFrame);
        assertTrue(info.decorateInfoArray.get(0).isText());
        assertEquals("My story", info.decorateInfoArray.get(0).text);
        assertNotNull(info.getIconBitmap());
    }

    @Test
    public void theBuiltInPostersFillOneCollectionPerPhotoCount() {
        PosterInfoManager manager = PosterInfoManager.getInstance();
        assertTrue(manager.storyCollections.size() >= 4);
        boolean found = false;
        for (StoryCollectionInfo collection : manager.storyCollections) {
            for (TPhotoComposeInfo poster : collection.listInfos) {
                // The assertion treats a collection's resId as its photo count, so every poster in
                // it must have that many mask slots.
                assertEquals(collection.resId, poster.photoMaskInfoArray.size());
                // Poster 20002 must turn up in collection 2, that is, among the two-photo layouts.
                found |= poster.resId == 20002 && collection.resId == 2;
            }
        }
        assertTrue(found);
    }

    @Test
    public void aServedPosterKeepsItsUnpackedFolderNameInALocaleWithOtherDigits() {
        Locale saved = Locale.getDefault();
        // Arabic is the default here, so a number formatted through the default locale can come
        // out in non-ASCII digits, yet the folder name must still read poster_30001. The finally
        // block puts the saved default back so later tests in the same JVM keep their usual
        // locale.
        Locale.setDefault(Locale.forLanguageTag("ar"));
        try {
            // An empty JSON object is enough: with no config content the folder name can only come
            // from the id.
            assertEquals("poster_30001", PosterConfigParser.parseNetworkPosterInfo("{}", 30001).folderName);
        } finally {
            Locale.setDefault(saved);
        }
    }
}
