/*
 * Checks the background-group strip, its download and unlock flow and its on-disk archive against
 * files in a temporary folder. setUp points firebase.local.dir at that folder, resets the
 * BackgroundGridsManager and FilterUnlocker singletons and writes the pattern config and one zip
 * per online group there. It then loads the config and idles the main looper. strip builds a group
 * strip from the manager's merged groups and tap lays it out and taps a row. A restart is staged
 * by draining AsyncTask's serial executor and dropping the manager singleton so the next
 * getInstance loads again.
 */
package com.velritia.collage.view.compose.framebg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.helpr.GroupInfoParser;
import com.velritia.collage.model.EResType;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.custom.GroupDetailItemView;
import com.velritia.collage.util.ui.ViewUtils;
import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collagemaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import vip.VipChecker;

/**
 * The background groups as the collage's background panel and a group's page show them: the
 * pattern-group config comes through the remote-config stand-in, group zips through the storage stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternGroupTest {

    /**
     * Three groups: 2000 with no zip, standing for the built-in textures group the tests expect
     * first; 3001 Dots, a free online group; 3002 Stars, marked isVip and needReviewing. Each
     * online group has one background whose icon and pattern names match entries in its zip.
     */
    private static final String CONFIG = "[{\"resId\":2000,\"name\":\"Textures\"},"
            + "{\"resId\":3001,\"name\":\"Dots\",\"icon\":\"dots.png\",\"zipUrl\":\"patterns/3001.zip\","
            + "\"bgInfos\":[{\"resId\":300101,\"name\":\"dots_1\",\"icon\":\"dots_1_icon.png\",\"patternURL\":\"dots_1.png\"}]},"
            + "{\"resId\":3002,\"name\":\"Stars\",\"icon\":\"stars.png\",\"zipUrl\":\"patterns/3002.zip\",\"isVip\":true,\"needReviewing\":true,"
            + "\"bgInfos\":[{\"resId\":300201,\"name\":\"stars_1\",\"icon\":\"stars_1_icon.png\",\"patternURL\":\"stars_1.png\"}]}]";

    /**
     * Holds the served files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("firebase.local.dir", folder.getRoot().getPath());
        // Both managers are singletons, so state from earlier tests is dropped before the activity
        // is built.
        clearStatic(BackgroundGridsManager.class, "instance", null);
        clearStatic(FilterUnlocker.class, "instance", null);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The config is stored as a file named by its key, beside the zips.
        write("json_pattern_config_instory", CONFIG.getBytes("UTF-8"));
        // Each zip sits at its group's zipUrl path and holds the group icon, the background icon
        // and the pattern.
        write("patterns/3001.zip", zip("dots.png", "dots_1_icon.png", "dots_1.png"));
        write("patterns/3002.zip", zip("stars.png", "stars_1_icon.png", "stars_1.png"));
        BackgroundGridsManager.getInstance().loadConfig();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.local.dir");
    }

    @Test
    public void groupStripListsMosaicWhenEnabledColourTexturesAndConfigGroups() {
        ComposeModuleBgView bgView = new ComposeModuleBgView(activity, null);
        PatternGroupScrollView strip = bgView.findViewById(R.id.collage_bg_group_view);
        assertTrue(strip.patternGroups.get(0).isColor());
        // Without mosaic: the colour group, 2000, 3001 and 3002.
        assertEquals(4, strip.patternGroups.size());

        // Enabling mosaic puts a mosaic group in front, so every group shifts down one place and
        // the count becomes 5.
        bgView.enableMosaic();
        List<PatternGroupInfo> groups = strip.patternGroups;
        assertTrue(groups.get(0).isMosaic());
        assertTrue(groups.get(1).isColor());
        assertEquals(2000, groups.get(2).resId);
        assertEquals(EResType.ASSET, groups.get(2).getResType());
        // Index 34 is the last of the 35 built-in textures counted after the restart below.
        assertNotNull(groups.get(2).getBgInfos().get(34).getImageBitmap());
        assertEquals(3001, groups.get(3).resId);
        // 3001 is still ONLINE here: listed from the config but not downloaded.
        assertEquals(EResType.ONLINE, groups.get(3).getResType());
        assertEquals(5, groups.size());
    }

    @Test
    public void aTappedConfigGroupIsDownloadedThenOpensAtOnceAndStaysDownloadedAfterARestart() throws Exception {
        PatternGroupScrollView strip = strip();
        List<PatternGroupInfo> opened = new ArrayList<>();
        strip.setItemClickListener((group, location) -> opened.add(group));

        // The strip holds only merged groups, so position 1 is 3001 with 2000 at 0. The first tap
        // downloads it without calling the listener, and the group turns NETWORK with decodable
        // bitmaps.
        tap(strip, 1);
        PatternGroupInfo group = BackgroundGridsManager.getInstance().getGroupById(3001);
        assertNotNull(group);
        assertTrue(opened.isEmpty());
        assertEquals(EResType.NETWORK, BackgroundGridsManager.getInstance().getMergedGroups().get(1).getResType());
        assertNotNull(group.getIconBitmap());
        assertNotNull(group.getBgInfos().get(0).getImageBitmap());

        // Once downloaded, the same tap opens the group through the listener.
        tap(strip, 1);
        assertEquals(group, opened.get(0));

        // a restart: the archive written after the download (on the tasks' serial executor) is read back
        FutureTask<Void> archived = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so get returns only after the archive task
        // queued before this empty one has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(archived);
        archived.get();
        clearStatic(BackgroundGridsManager.class, "instance", null);
        BackgroundGridsManager.getInstance().loadConfig();
        shadowOf(Looper.getMainLooper()).idle();
        List<PatternGroupInfo> merged = BackgroundGridsManager.getInstance().getMergedGroups();
        // After the restart the built-in group is still first with all 35 textures, and 3001 is
        // read back as NETWORK with its bitmap.
        assertEquals(EResType.ASSET, merged.get(0).getResType());
        assertEquals(35, merged.get(0).getBgInfos().size());
        assertEquals(EResType.NETWORK, merged.get(1).getResType());
        assertNotNull(merged.get(1).getBgInfos().get(0).getImageBitmap());
    }

    @Test
    public void anEmptiedArchiveStillGivesTheBuiltInTexturesAfterARestart() throws Exception {
        // Pending archive writes are drained before clearAll so that none of them lands after the
        // clear.
        FutureTask<Void> archived = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(archived);
        archived.get();
        BackgroundGridsManager.getInstance().clearAll();
        clearStatic(BackgroundGridsManager.class, "instance", null);
        // Even with the archive emptied, a new manager starts with the built-in group 2000.
        assertEquals(2000, BackgroundGridsManager.getInstance().getAllGroups().get(0).resId);
    }

    @Test
    public void aReviewLockedVipGroupAsksForTheRatingFirstThenUnlocksWithoutAnAd() throws Exception {
        PatternGroupScrollView strip = strip();

        // Position 2 is the review-locked VIP group 3002. The first tap shows the rating dialog
        // and marks the app as rated but neither unlocks nor downloads the group.
        tap(strip, 2);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(VipChecker.RateDialogHelper.hasRated(activity));
        assertFalse(FilterUnlocker.getInstance().hasPatternUnlock(3002));
        assertNull(BackgroundGridsManager.getInstance().getGroupById(3002));

        // The second tap, once the rating is recorded, unlocks 3002 and downloads it.
        tap(strip, 2);
        assertTrue(FilterUnlocker.getInstance().hasPatternUnlock(3002));
        assertNotNull(BackgroundGridsManager.getInstance().getGroupById(3002));
    }

    @Test
    public void aPatternGroupPageDownloadsItsGroup() throws Exception {
        GroupDetailItemView page = new GroupDetailItemView(activity);
        // The page's JSON names the group by groupId and its backgrounds under items, and points
        // at the same zip as the strip's config.
        page.bindGroup(GroupInfoParser.parsePatternGroups("[{\"groupId\":3001,\"zipUrl\":\"patterns/3001.zip\","
                + "\"items\":[{\"resId\":300101,\"icon\":\"dots_1_icon.png\",\"patternURL\":\"dots_1.png\"}]}]").get(0), 2);
        // The click guard is reset here too, since this button tap does not go through tap.
        clearStatic(ViewUtils.class, "lastClickTime", 0L);
        page.findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PatternGroupInfo group = BackgroundGridsManager.getInstance().getGroupById(3001);
        assertEquals(EResType.NETWORK, group.getResType());
        assertNotNull(group.getBgInfos().get(0).getImageBitmap());
    }

    private PatternGroupScrollView strip() {
        PatternGroupScrollView strip = new PatternGroupScrollView(activity, null);
        activity.setContentView(strip);
        strip.setData(new ArrayList<>(BackgroundGridsManager.getInstance().getMergedGroups()));
        return strip;
    }

    /** Lays the strip out and taps an item; the rapid-click guard reads the wall clock, so it is reset. */
    private void tap(PatternGroupScrollView strip, int position) throws Exception {
        clearStatic(ViewUtils.class, "lastClickTime", 0L);
        // A second of looper time lets the strip lay out so the row's view holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = strip.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.collage_bg_view).performClick();
        // Idling afterwards runs whatever the tap posted to the main looper before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every entry gets the same PNG bytes from the app's assets, so each icon and pattern in the
     * zip decodes as a bitmap.
     */
    private byte[] zip(String... names) throws Exception {
        byte[] png;
        try (InputStream in = activity.getAssets().open("pattern/icon_white.png")) {
            png = new byte[in.available()];
            in.read(png);
        }
        // The zip is built in a temp file inside the rule's folder and read back as bytes for
        // write.
        File file = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(png);
            }
        }
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private void write(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Parent folders are made first so names such as patterns/3001.zip land in a subfolder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Sets a static field through reflection, private ones included: null drops a singleton, 0L
     * resets the click guard's last time.
     */
    private static void clearStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
