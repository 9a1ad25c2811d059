/*
 * Tests parsing of sticker categories and sticker downloads, with files served from a local folder
 * through a system property. Parsing a bundled category gives online stickers, but ids already
 * saved are resolved to the stored object. Two downloads, one real and one missing, are run
 * through a callback that saves and marks finished stickers as recent. The test then checks the
 * outcomes in any order.
 */
package com.velritia.collage.stickers.helpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velritia.collage.model.EResType;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.util.io.AssetUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerDataTest {

    @Before
    public void serveStickers() {
        System.setProperty("firebase.local.dir", new File("firebase-local").getAbsolutePath());
    }

    @After
    public void stopServing() {
        System.clearProperty("firebase.local.dir");
    }

    /**
     * Reads the bundled recommendation asset and parses the category at the given array index.
     */
    private StickerCategoryInfo bundledCategory(int index) throws Exception {
        String json = AssetUtil.readAssetText(RuntimeEnvironment.getApplication(), "sticker_recommend.json");
        return StickerCategoryParser.parseCategory(new JSONArray(json).getJSONObject(index));
    }

    @Test
    public void parsedCategoryPointsUnknownStickersAtStorageAndReusesDownloadedOnes() throws Exception {
        StickerCategoryInfo cool = bundledCategory(1);
        assertEquals(2, cool.listId);
        assertEquals("Cool", cool.getDisplayName());
        assertTrue(cool.isVip);
        assertEquals(3, cool.listArray.size());
        StickerInfo first = cool.listArray.get(0);
        assertEquals(202, cool.listArray.get(1).resId);
        // A sticker not yet saved is marked ONLINE and points its src at storage, for example
        // "stickers/203_src.png".
        assertEquals(EResType.ONLINE, first.getResType());
        assertEquals("stickers/203_src.png", cool.listArray.get(2).src);

        StickerInfo known = new StickerInfo(first);
        known.resId = 7;
        // Sticker 7 is saved first, so the category parsed next can find it.
        StickerHelper.getInstance().saveStickerInfo(known);
        JSONArray one = new JSONArray("[{\"listId\":9,\"listArray\":[\"7\"]}]");
        // assertSame requires the parser to hand back the saved instance for the string id "7",
        // not a new copy.
        assertSame(known, StickerCategoryParser.parseCategory(one.getJSONObject(0)).listArray.get(0));
    }

    @Test
    public void downloadedStickerIsOnTheDeviceAndFirstInRecent() throws Exception {
        StickerInfo online = bundledCategory(0).listArray.get(1);
        // Sticker 102 must be absent before the download, so the check afterwards shows the
        // download added it.
        assertFalse(StickerHelper.getInstance().isStickerExists(102));
        List<Object> events = new ArrayList<>();
        StickerDownloader.DownloadCallback callback = new StickerDownloader.DownloadCallback() {
            @Override
            public void onDownloadStart(StickerInfo info) {
            }

            @Override
            public void onDownloadProgress(StickerInfo info, float progress) {
            }

            @Override
            public void onDownloadFinished(StickerInfo info) {
                // as the sticker screens do with a finished download
                StickerHelper.getInstance().saveStickerInfo(info);
                StickerHelper.getInstance().addRecentSticker(info.resId);
                events.add(info);
            }

            @Override
            public void onDownloadFailed(StickerInfo info) {
                events.add("failed " + info.resId);
            }
        };
        StickerDownloader.getInstance().download(online, callback);
        StickerInfo missing = new StickerInfo();
        missing.resId = 999;
        // Id 999 has no files in the served folder, so this download must fail.
        StickerDownloader.getInstance().download(missing, callback);
        // Idling delivers both callbacks before events is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.size());
        assertTrue(events.contains("failed 999"));
        // The two downloads can finish in either order, so the finished sticker is taken from
        // whichever slot holds a StickerInfo.
        StickerInfo local = (StickerInfo) events.get(events.get(0) instanceof StickerInfo ? 0 : 1);
        // After the download the type is NETWORK, the icon path names a real file, and the failed
        // id stays absent.
        assertEquals(EResType.NETWORK, local.getResType());
        assertTrue(new File(local.icon).isFile());
        assertTrue(StickerHelper.getInstance().isStickerExists(102));
        assertFalse(StickerHelper.getInstance().isStickerExists(999));
        // addRecentSticker puts the sticker first in the recent category, and it is the same
        // object the callback received.
        assertSame(local, StickerHelper.getInstance().getRecentCategory().listArray.get(0));
    }
}
