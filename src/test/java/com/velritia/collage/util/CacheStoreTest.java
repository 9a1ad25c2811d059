package com.velritia.collage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.util.cache.CacheStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import codec.BitmapCallback;
import codec.CacheCallback;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheStoreTest {

    @Test
    public void unlockedIdsSurviveANewUnlocker() {
        new FilterUnlocker().addPatternAdId(7);
        FilterUnlocker reloaded = new FilterUnlocker();
        assertTrue(reloaded.hasPatternUnlock(7));
        assertFalse(reloaded.hasPatternUnlock(1));
    }

    @Test
    public void textRoundTripAndRemove() {
        CacheStore store = new CacheStore(RuntimeEnvironment.getApplication(), "test");
        assertNull(store.get("list", new CacheCallback()));
        store.put("group/list", "[{\"id\":1}]", new CacheCallback());
        assertEquals("[{\"id\":1}]", store.get("group/list", new CacheCallback()));
        assertTrue(new File(store.getRootPath(), "group/list").isFile());
        store.remove("group/list");
        assertNull(store.get("group/list", new CacheCallback()));
    }

    @Test
    public void bitmapCodecReadsImagesOnly() throws Exception {
        CacheStore store = new CacheStore(RuntimeEnvironment.getApplication(), "filters");
        File icon = new File(store.getRootPath(), "folder/icon.png");
        icon.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(4, ((Bitmap) store.get("folder/icon.png", new BitmapCallback())).getWidth());
        store.put("folder/text", "not an image", new CacheCallback());
        assertNull(store.get("folder/text", new BitmapCallback()));
    }
}
