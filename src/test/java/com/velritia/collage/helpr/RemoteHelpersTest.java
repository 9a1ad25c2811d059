/*
 * Tests the helpers fed by remote config. The served files are written into a temporary folder
 * that a system property points at, and the property is cleared after each test. Each case checks
 * what a helper keeps, drops or fills in for valid and malformed input. The last case reruns the
 * app's onCreate to see the ad config applied, then applied again from its cached copy.
 */
package com.velritia.collage.helpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The remote-config helpers: banners of newer app versions are dropped; group items get their URLs; the promote config is read from its key; unlocked ids are kept; the ad config is served at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RemoteHelpersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearFolder() {
        System.clearProperty("firebase.local.dir");
    }

    @Test
    public void unlockedIdsSurviveANewUnlocker() {
        // The first unlocker is thrown away, so the id can only reach the second through storage.
        new FilterUnlocker().addPatternAdId(7);
        FilterUnlocker reloaded = new FilterUnlocker();
        assertTrue(reloaded.hasPatternUnlock(7));
        assertFalse(reloaded.hasPatternUnlock(1));
    }

    @Test
    public void bannersOfNewerVersionsAreDroppedAndBadTextLeavesNone() {
        BannerManager manager = new BannerManager();
        // A versionCode of 99999 is dropped as newer than the app, while 3 is kept.
        manager.parseBanners("[{\"versionCode\":3},{\"versionCode\":99999}]");
        assertEquals(1, manager.getBanners().size());
        assertEquals(3, manager.getBanners().get(0).getVersionCode());
        // Malformed JSON leaves the list empty instead of keeping the earlier banners.
        manager.parseBanners("{");
        assertEquals(0, manager.getBanners().size());
    }

    @Test
    public void groupParsersCompleteTheItemUrls() {
        List<GroupBaseInfo<? extends BaseResInfo>> patterns = GroupInfoParser.parsePatternGroups(
                "[{\"groupId\":3,\"items\":[{\"icon\":\"a.png\"},{\"previewUrl\":\"p\"}]}]");
        // A bare icon name is expanded into a storage URL that includes the group id 3, while an
        // explicit previewUrl is kept as given.
        assertTrue(patterns.get(0).items.get(0).previewUrl.endsWith("/o/pattern%2Fsmall_icons%2F3%2Fa.png?alt=media"));
        assertEquals("p", patterns.get(0).items.get(1).previewUrl);
        List<GroupBaseInfo<? extends BaseResInfo>> stickers = GroupInfoParser.parseStickerGroups(
                "[{\"items\":[{\"resId\":5},{\"resId\":6,\"icon\":\"x\"}]}]");
        // Without an icon, one is built from resId 5, and a given icon "x" is left unchanged.
        assertTrue(stickers.get(0).items.get(0).icon.endsWith("/o/stickers%2F5_icon.png?alt=media"));
        assertEquals("x", stickers.get(0).items.get(1).icon);
        // Malformed text gives null here, not an empty list.
        assertNull(GroupInfoParser.parseStickerGroups("{"));
    }

    @Test
    public void promoteConfigReadsIconsSkipsBlankOnesAndTheRateSwitch() throws Exception {
        // The empty entry is skipped, so two icons remain.
        Files.write(new File(folder.getRoot(), "app_ad_promote_glitch").toPath(),
                "{\"appUrl\":\"u\",\"appName\":\"n\",\"appIcons\":[\"a\",\"\",\"b\"]}".getBytes("UTF-8"));
        // The value "0" in this file turns the rate prompt off.
        Files.write(new File(folder.getRoot(), "rate_alert_config_editor").toPath(), "0".getBytes("UTF-8"));
        System.setProperty("firebase.local.dir", folder.getRoot().getPath());
        GlitchPromoteConfig config = GlitchPromoteConfig.getInstance();
        boolean[] loaded = {false};
        config.loadConfig(() -> loaded[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded[0]);
        assertEquals(2, config.getAppIconCount());
        // An index beyond the two icons still returns one, and here 5 returns "a".
        assertEquals("a", config.getAppIcon(5));
        assertEquals("u", config.getAppUrl());
        assertFalse(config.shouldShowRate);
    }

    @Test
    public void theAppsStartAppliesTheServedAdConfigAndLaterStartsItsCachedCopy() throws Exception {
        Files.write(new File(folder.getRoot(), "instory_ad_config").toPath(),
                "{\"ad_show\":true,\"banner_admob_id\":\"served-banner\"}".getBytes("UTF-8"));
        System.setProperty("firebase.local.dir", folder.getRoot().getPath());
        // Resetting the singleton makes onCreate load the ad config again instead of reusing it.
        ReflectionHelpers.setStaticField(AdConfig.class, "instance", null);
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdConfig.getInstance().adShow);
        assertEquals("served-banner", AdConfig.getInstance().bannerAdmobId);

        // With the property cleared, nothing is served, so the banner id can only come from the
        // copy cached at the first start.
        System.clearProperty("firebase.local.dir");
        ReflectionHelpers.setStaticField(AdConfig.class, "instance", null);
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("served-banner", AdConfig.getInstance().bannerAdmobId);
    }
}
