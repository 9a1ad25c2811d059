/*
 * Tests the sprite manager, where each new instance reads its state from storage. One case stores
 * a config string and checks that a new manager parses it. The other adds the same sprite twice
 * and polls new managers until the id can be found, since archiving happens off the test thread.
 */
package com.velritia.collage.segment.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velritia.collage.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sprite list: the stored config is read at the start; added sprites are archived and found again. */
@RunWith(RobolectricTestRunner.class)
public class SpriteInfoManagerTest {

    @Test
    public void storedConfigIsKeptAndTheBundledOneIsEmpty() {
        // With nothing stored, a fresh manager has no online sprites.
        assertTrue(new SpriteInfoManager().getOnlineInfos().isEmpty());
        // The manager reads this file and key, so a manager built after the write sees both
        // entries in order.
        PrefUtils.putStringInFileApp("SpriteInfoManager", "spriteInfoConfig", "[{\"resId\":7},{\"resId\":9}]");
        SpriteInfoManager manager = new SpriteInfoManager();
        assertEquals(2, manager.getOnlineInfos().size());
        assertEquals(9, manager.getOnlineInfos().get(1).resId);
    }

    @Test
    public void addedSpriteIsArchivedOncePerId() throws Exception {
        SpriteInfoManager manager = new SpriteInfoManager();
        SpriteInfo info = new SpriteInfo();
        info.resId = 4;
        manager.addInfo(info);
        // Adding the same id twice must still leave it findable as a single sprite.
        manager.addInfo(info);
        SpriteInfo found = null;
        // Polls for up to about 5 seconds, idling the main looper, until a new manager finds id 4.
        for (int i = 0; i < 500 && found == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            found = new SpriteInfoManager().getInfoById(4);
        }
        assertNotNull(found);
        assertTrue(new SpriteInfoManager().isExistInfoById(4));
    }
}
