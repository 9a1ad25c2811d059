/*
 * Checks the bundled filter configuration and the download path of filter groups. A group is
 * downloaded from the local directory named by a system property. The test polls the manager's
 * cache until the archive lists the group, then drops the manager singleton to mimic a restart. It
 * checks that the reloaded manager still knows the downloaded group, its filter and its icon, and
 * also group 114.
 */
package com.velritia.collage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.velritia.collage.util.io.AssetUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import codec.CacheCallback;

@RunWith(RobolectricTestRunner.class)
public class FilterCatalogueTest {

    /**
     * Parses the same asset the app ships, so the expected counts and ids follow that file.
     */
    static ArrayList<FilterGroup> bundledGroups() throws Exception {
        String json = AssetUtil.readAssetText(RuntimeEnvironment.getApplication(), "json_filters_config.json");
        return FilterJsonParser.parseFilterGroupList(new JSONObject(json));
    }

    @After
    public void restore() {
        System.clearProperty("firebase.local.dir");
        // Clearing the singleton makes the next test build a fresh manager under the restored
        // property.
        FilterManager.instance = null;
    }

    @Test
    public void configParsesIntoGroupsUnderTheirIds() throws Exception {
        ArrayList<FilterGroup> groups = bundledGroups();
        assertEquals(3, groups.size());
        FilterGroup group = groups.get(1);
        assertEquals(201, group.groupId);
        assertEquals("filters/201.zip", group.downloadUrl);
        assertTrue(group.filterInfos.get(0).isOrigin());
        assertEquals("FilterGroupRes_201/201", group.filterInfos.get(1).getFolderName());
        assertTrue(groups.get(2).needRate);
    }

    @Test
    public void downloadedGroupIsFoundAgainAfterARestart() throws Exception {
        // The property has to be set before the manager is rebuilt, so that downloads are read
        // from the local folder.
        System.setProperty("firebase.local.dir", "firebase-local");
        FilterManager.instance = null;
        // Before the download, the manager holds two groups.
        assertEquals(2, FilterManager.getInstance().getGroups().size());
        List<FilterGroup> loaded = new ArrayList<>();
        FilterDownloader.getInstance().loadFilter(bundledGroups().get(1), new FilterDownloader.DownloadCallback() {
            @Override
            public void onLoaded(FilterGroup group) {
                loaded.add(group);
            }

            @Override
            public void onLoadFailed(FilterGroup group) {
            }
        });
        // Poll for up to 10 seconds, idling the main looper each time so that callbacks and the
        // cache write can run, until the cached archive names the downloaded group.
        long end = System.currentTimeMillis() + 10000;
        Object archive = null;
        while ((archive == null || !archive.toString().contains("FilterGroupRes_201")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            archive = FilterManager.getInstance().getCache().get("filtersAchievement", new CacheCallback());
        }
        assertEquals(1, loaded.size());

        // A new manager has to recover group 201 from what the download stored, not from memory.
        FilterManager.instance = null;
        FilterManager manager = FilterManager.getInstance();
        assertTrue(manager.hasGroupId(201));
        assertNotNull(manager.findFilterById(20101));
        assertNotNull(manager.findFilterById(20101).getIconImage());
        assertTrue(manager.hasGroupId(114));
    }
}
