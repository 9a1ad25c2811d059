/*
 * Keeps the app's catalog of filter groups and a flat list of their filters, restored at
 * construction from a JSON archive in a CacheStore or, when that yields no groups, built from
 * hardcoded defaults. The filters list holds the same FilterInfo objects that the groups'
 * filterInfos lists hold, so a lookup by id or name finds the object a group also shows. Each
 * change to the group list goes through archiveGroups, which serializes the whole list on an
 * AsyncTask thread-pool worker; a static semaphore keeps one cache write running at a time. Glitch
 * groups are assembled on request and are not stored in the catalog.
 */
package com.velritia.collage.filter;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.cache.CacheStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.Locale;

import codec.CacheCallback;

public class FilterManager {
    /**
     * Static, so it is shared by every FilterManager instance and every ArchiveTask; it holds one
     * permit, which means at most one cache.put of the archive runs at once.
     */
    private static Semaphore archiveLock = new Semaphore(1);
    private final String logTag = "GPUFilterManager";
    /**
     * Cache key under which the serialized group list is written and removed; loadArchive reads
     * the same key spelled out as a literal, so both places must change together.
     */
    private final String archiveKey = "filtersAchievement";
    /**
     * Group id for the glitch group that buildGlitchGroup builds on request; its filters get ids
     * 11001 to 11006.
     */
    private final int glitchGroupId = 110;
    /**
     * Group id for the group built by buildGlitch2Group, whose filters get ids 10900 to 10912;
     * buildGlitchGroup looks this id up in groups.
     */
    private final int glitch2GroupId = 109;
    private Context context;
    /**
     * Flat list of every filter in the catalog, searched in order by findFilterById and
     * findFilterByName, so the first entry with a given id or name wins.
     */
    private ArrayList<FilterInfo> filters = new ArrayList();
    /**
     * Ordered group list; getGroups returns this same list object, and archiveGroups serializes
     * it.
     */
    private ArrayList<FilterGroup> groups = new ArrayList();
    private ArrayList<FilterInfo> extraFilters = new ArrayList();
    private ArrayList<FilterGroup> extraGroups = new ArrayList();
    private ArrayList<FilterInfo> secondaryFilters = new ArrayList();

    /**
     * Created in the constructor before loadArchive runs, because loading reads from it.
     */
    private CacheStore cache;

    public static FilterManager instance;

    /**
     * Creates the manager on the first call with the application context; later calls return that
     * same object.
     */
    public static FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager(App.getAppContext());
        }
        return instance;
    }

    /**
     * The order matters: the cache must exist before the archive is read, and the filters list is
     * filled only after groups is final. When the archive gives no usable group, defaults are
     * built and written back at once, so the next launch finds them.
     */
    public FilterManager(Context context) {
        this.context = context;
        this.cache = new CacheStore(context, logTag);
        loadArchive();
        // Also true when the archive held groups but all of them had empty filter lists, since
        // loadArchive drops those groups.
        if (this.groups.size() == 0) {
            buildDefaultGroups();
            archiveGroups(groups);
        } else {
            collectFiltersFromGroups();
        }
    }


    /**
     * loadArchive has already removed groups whose filterInfos is null or empty, so every addAll
     * here gets a real list. Filters are appended group by group, so the flat list keeps group
     * order.
     */
    private void collectFiltersFromGroups() {
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < this.groups.size(); i++) {
                this.filters.addAll(groups.get(i).filterInfos);
            }
        }
    }

    /**
     * Fills groups and filters with the bundled defaults. Each FilterInfo is added to both its
     * group's list and the flat filters list, so the two stay in step.
     */
    private void buildDefaultGroups() {
        // With no context the catalog is left empty.
        if (this.context == null) {
            return;
        }
        FilterInfo filterInfo;
        // Only filters is cleared; groups is not, which is why the size check further down depends
        // on the list being empty on entry.
        this.filters.clear();
        FilterGroup yummyGroup = new FilterGroup();
        yummyGroup.groupId = 114;
        yummyGroup.groupName = "Yummy";
        yummyGroup.imageName = "customfilters/114/icon_00.jpg";
        yummyGroup.bannerIcon = "";
        yummyGroup.folderName = "";
        yummyGroup.subtitle = "";
        yummyGroup.extra = "";
        yummyGroup.backgroundColor = "#FAD958";
        yummyGroup.filterInfos = new ArrayList();

        // Default filters - Filter 114
        for (int i = 0; i <= 10; i++) {
            // Ids run from 11400 to 11410; for example i = 3 gives id 11403, name "YU03", curve
            // "customfilters/114/acv03.acv" and LUT "customfilters/114/lookup03.png".
            filterInfo = new FilterInfo();
            filterInfo.setFilterId(i + 11400);
            // Entry 0 is the unfiltered original: it has an icon but no curve or LUT path.
            if (i == 0) {
                filterInfo.isOrigin = true;
                filterInfo.setName("OR");
            } else {
                filterInfo.setName(String.format("YU%02d", i));
                filterInfo.isOrigin = false;
                filterInfo.curvePath = String.format("customfilters/114/acv%02d.acv", i);
                filterInfo.lutPath = String.format("customfilters/114/lookup%02d.png", i);
            }
            filterInfo.setIcon(String.format("customfilters/114/icon_%02d.jpg", i));
            this.filters.add(filterInfo);
            yummyGroup.filterInfos.add(filterInfo);
        }
        this.groups.add(yummyGroup);

        // Default filters - Filter B&W
        FilterGroup fgABW = new FilterGroup();
        fgABW.groupId = 123;
        fgABW.groupName = "B&W";
        fgABW.imageName = "customfilters/123/icon_00.jpg";
        fgABW.bannerIcon = "";
        fgABW.folderName = "";
        fgABW.subtitle = "";
        fgABW.extra = "";
        fgABW.backgroundColor = "#115F50";
        fgABW.filterInfos = new ArrayList();
        // Ids run from 12300 to 12310, but only some of the objects built here are kept, as the
        // check below shows.
        for (int i = 0; i <= 10; i++) {
            FilterInfo filterInfo2 = new FilterInfo();
            filterInfo2.setFilterId(i + 12300);
            filterInfo2.setIcon(String.format("customfilters/123/icon_%02d.jpg", i));
            if (i == 0) {
                filterInfo2.setName("OR");
                filterInfo2.isOrigin = true;
            } else {
                filterInfo2.isOrigin = false;
                filterInfo2.setName(String.format("BW%02d", i));
                // The LUT path has no extension; for example i = 2 gives "customfilters/123/BW2".
                filterInfo2.lutPath = String.format(Locale.US, "customfilters/123/BW%d", i);
            }

            // Only i = 1 and i = 2 pass, so the B&W group and the flat list get just two filters,
            // ids 12301 and 12302, and no original entry.
            if (i < 3 && i > 0) {
                filters.add(filterInfo2);
                fgABW.filterInfos.add(filterInfo2);
            }
        }
        groups.add(fgABW);
        // The constructor calls this only when groups is empty, so at this point the list holds
        // Yummy and B&W, the method returns here, and the groups built below are not added. They
        // are built only if groups already held entries on entry.
        if (groups.size() == 2) return;


        // The groups from here on set resType to ASSET and hidden to false explicitly, and their
        // filter ids are built as groupId times 100 plus the position, with 00 for the original.
        FilterGroup filterGroup3 = new FilterGroup();
        filterGroup3.groupId = 102;
        filterGroup3.groupName = "Violet";
        filterGroup3.backgroundColor = "#61AB78";
        filterGroup3.hidden = false;
        filterGroup3.resType = EResType.ASSET;
        filterGroup3.folderName = "";
        filterGroup3.imageName = "customicon/thumbnial_102_1.jpg";
        filterGroup3.filterInfos = new ArrayList();
        FilterInfo filterInfo3 = new FilterInfo();
        filterInfo3.isOrigin = true;
        filterInfo3.setFilterId(10200);
        filterInfo3.setName("OR");
        filterInfo3.setIcon("customicon/origin_102.png");
        filters.add(filterInfo3);
        filterGroup3.filterInfos.add(filterInfo3);

        // default filter 102
        FilterInfo filterInfo4 = new FilterInfo();
        filterInfo4.isOrigin = false;
        filterInfo4.setFilterId(10201);
        filterInfo4.lutPath = "customfilters/filter0002.png";
        filterInfo4.setName("Sexy");
        filterInfo4.setIcon("customicon/thumbnial_102_1.jpg");
        filters.add(filterInfo4);
        filterGroup3.filterInfos.add(filterInfo4);
        FilterInfo filterInfo5 = new FilterInfo();
        filterInfo5.setName("Time");
        filterInfo5.setFilterId(10202);
        filterInfo5.setIcon("customicon/thumbnial_102_2.jpg");
        filterInfo5.isOrigin = false;
        filterInfo5.lutPath = "customfilters/filter0005.png";
        this.filters.add(filterInfo5);
        filterGroup3.filterInfos.add(filterInfo5);
        FilterInfo filterInfo6 = new FilterInfo();
        filterInfo6.setName("Sunset");
        filterInfo6.setFilterId(10203);
        filterInfo6.setIcon("customicon/thumbnial_102_3.jpg");
        filterInfo6.isOrigin = false;
        filterInfo6.lutPath = "customfilters/filter0010.png";
        this.filters.add(filterInfo6);
        filterGroup3.filterInfos.add(filterInfo6);
        FilterInfo filterInfo7 = new FilterInfo();
        filterInfo7.setName("Cheerily");
        filterInfo7.setFilterId(10204);
        filterInfo7.setIcon("customicon/thumbnial_102_4.jpg");
        filterInfo7.isOrigin = false;
        filterInfo7.lutPath = "customfilters/filter0019.png";
        this.filters.add(filterInfo7);
        filterGroup3.filterInfos.add(filterInfo7);
        FilterInfo filterInfo8 = new FilterInfo();
        filterInfo8.setName("Matinal");
        filterInfo8.setFilterId(10205);
        filterInfo8.setIcon("customicon/thumbnial_102_5.jpg");
        filterInfo8.isOrigin = false;
        filterInfo8.lutPath = "customfilters/filter0020.png";
        this.filters.add(filterInfo8);
        filterGroup3.filterInfos.add(filterInfo8);
        FilterInfo filterInfo9 = new FilterInfo();
        filterInfo9.setName("Children");
        filterInfo9.setFilterId(10206);
        filterInfo9.setIcon("customicon/thumbnial_102_6.jpg");
        filterInfo9.isOrigin = false;
        filterInfo9.lutPath = "customfilters/filter0021.png";
        this.filters.add(filterInfo9);
        filterGroup3.filterInfos.add(filterInfo9);
        FilterInfo filterInfo10 = new FilterInfo();
        filterInfo10.setName("Coffee");
        filterInfo10.setFilterId(10207);
        filterInfo10.setIcon("customicon/thumbnial_102_7.jpg");
        filterInfo10.isOrigin = false;
        filterInfo10.lutPath = "customfilters/filter0023.png";
        this.filters.add(filterInfo10);
        filterGroup3.filterInfos.add(filterInfo10);
        this.groups.add(filterGroup3);
        FilterGroup filterGroup4 = new FilterGroup();
        filterGroup4.groupId = 103;
        filterGroup4.groupName = "Blue";
        filterGroup4.backgroundColor = "#628FBB";
        filterGroup4.hidden = false;
        filterGroup4.resType = EResType.ASSET;
        filterGroup4.folderName = "";
        filterGroup4.imageName = "customicon/thumbnail_103_1.jpg";
        filterGroup4.filterInfos = new ArrayList();
        FilterInfo filterInfo11 = new FilterInfo();
        filterInfo11.isOrigin = true;
        filterInfo11.setFilterId(10300);
        filterInfo11.setName("OR");
        filterInfo11.setIcon("customicon/origin_103.png");
        this.filters.add(filterInfo11);
        filterGroup4.filterInfos.add(filterInfo11);
        FilterInfo filterInfo12 = new FilterInfo();
        filterInfo12.isOrigin = false;
        filterInfo12.setFilterId(10301);
        filterInfo12.lutPath = "customfilters/filter0003.png";
        filterInfo12.setName("Blue");
        filterInfo12.setIcon("customicon/thumbnail_103_1.jpg");
        this.filters.add(filterInfo12);
        filterGroup4.filterInfos.add(filterInfo12);
        FilterInfo filterInfo13 = new FilterInfo();
        filterInfo13.isOrigin = false;
        filterInfo13.setFilterId(10302);
        filterInfo13.lutPath = "customfilters/filter0001.png";
        filterInfo13.setName("Smile");
        filterInfo13.setIcon("customicon/thumbnail_103_2.jpg");
        this.filters.add(filterInfo13);
        filterGroup4.filterInfos.add(filterInfo13);
        FilterInfo filterInfo14 = new FilterInfo();
        filterInfo14.setName("Nara");
        filterInfo14.setFilterId(10303);
        filterInfo14.setIcon("customicon/thumbnail_103_3.jpg");
        filterInfo14.isOrigin = false;
        filterInfo14.lutPath = "customfilters/filter0008.png";
        this.filters.add(filterInfo14);
        filterGroup4.filterInfos.add(filterInfo14);
        FilterInfo filterInfo15 = new FilterInfo();
        filterInfo15.setName("Snow");
        filterInfo15.setFilterId(10304);
        filterInfo15.setIcon("customicon/thumbnail_103_4.jpg");
        filterInfo15.isOrigin = false;
        filterInfo15.lutPath = "customfilters/filter0009.png";
        this.filters.add(filterInfo15);
        filterGroup4.filterInfos.add(filterInfo15);
        FilterInfo filterInfo16 = new FilterInfo();
        filterInfo16.setName("Solar");
        filterInfo16.setFilterId(10305);
        filterInfo16.setIcon("customicon/thumbnail_103_5.jpg");
        filterInfo16.isOrigin = false;
        filterInfo16.lutPath = "customfilters/filter0014.png";
        this.filters.add(filterInfo16);
        filterGroup4.filterInfos.add(filterInfo16);
        FilterInfo filterInfo17 = new FilterInfo();
        filterInfo17.setName("Sun");
        filterInfo17.setFilterId(10306);
        filterInfo17.setIcon("customicon/thumbnail_103_6.jpg");
        filterInfo17.isOrigin = false;
        filterInfo17.lutPath = "customfilters/filter0015.png";
        this.filters.add(filterInfo17);
        filterGroup4.filterInfos.add(filterInfo17);
        FilterInfo filterInfo18 = new FilterInfo();
        filterInfo18.setName("Hera");
        filterInfo18.setFilterId(10307);
        filterInfo18.setIcon("customicon/thumbnail_103_7.jpg");
        filterInfo18.isOrigin = false;
        filterInfo18.lutPath = "customfilters/filter0016.png";
        this.filters.add(filterInfo18);
        filterGroup4.filterInfos.add(filterInfo18);
        FilterInfo filterInfo19 = new FilterInfo();
        filterInfo19.setName("Wine");
        filterInfo19.setFilterId(10308);
        filterInfo19.setIcon("customicon/thumbnail_103_8.jpg");
        filterInfo19.isOrigin = false;
        filterInfo19.lutPath = "customfilters/filter0017.png";
        this.filters.add(filterInfo19);
        filterGroup4.filterInfos.add(filterInfo19);
        FilterInfo filterInfo20 = new FilterInfo();
        filterInfo20.setName("White");
        filterInfo20.setFilterId(10309);
        filterInfo20.setIcon("customicon/thumbnail_103_9.jpg");
        filterInfo20.isOrigin = false;
        filterInfo20.lutPath = "customfilters/filter0018.png";
        this.filters.add(filterInfo20);
        filterGroup4.filterInfos.add(filterInfo20);
        FilterInfo filterInfo21 = new FilterInfo();
        filterInfo21.setName("New");
        filterInfo21.setFilterId(10310);
        filterInfo21.setIcon("customicon/thumbnail_103_10.jpg");
        filterInfo21.isOrigin = false;
        filterInfo21.lutPath = "customfilters/filter0022.png";
        this.filters.add(filterInfo21);
        filterGroup4.filterInfos.add(filterInfo21);
        this.groups.add(filterGroup4);
        FilterGroup filterGroup5 = new FilterGroup();
        filterGroup5.groupId = 104;
        filterGroup5.groupName = "Beige";
        filterGroup5.backgroundColor = "#51586A";
        filterGroup5.hidden = false;
        filterGroup5.resType = EResType.ASSET;
        filterGroup5.folderName = "";
        filterGroup5.imageName = "customicon/thumbnial_104_1.jpg";
        filterGroup5.filterInfos = new ArrayList();
        FilterInfo filterInfo22 = new FilterInfo();
        filterInfo22.isOrigin = true;
        filterInfo22.setName("OR");
        filterInfo22.setFilterId(10400);
        filterInfo22.setIcon("customicon/origin_104.png");
        this.filters.add(filterInfo22);
        filterGroup5.filterInfos.add(filterInfo22);
        FilterInfo filterInfo23 = new FilterInfo();
        filterInfo23.setName("Story");
        filterInfo23.setFilterId(10401);
        filterInfo23.setIcon("customicon/thumbnial_104_1.jpg");
        filterInfo23.isOrigin = false;
        filterInfo23.lutPath = "customfilters/filter0004.png";
        this.filters.add(filterInfo23);
        filterGroup5.filterInfos.add(filterInfo23);
        FilterInfo filterInfo24 = new FilterInfo();
        filterInfo24.setName("Warm");
        filterInfo24.setFilterId(10402);
        filterInfo24.setIcon("customicon/thumbnial_104_2.jpg");
        filterInfo24.isOrigin = false;
        filterInfo24.lutPath = "customfilters/filter0006.png";
        this.filters.add(filterInfo24);
        filterGroup5.filterInfos.add(filterInfo24);
        FilterInfo filterInfo25 = new FilterInfo();
        filterInfo25.setName("Heaven");
        filterInfo25.setFilterId(10403);
        filterInfo25.setIcon("customicon/thumbnial_104_3.jpg");
        filterInfo25.isOrigin = false;
        filterInfo25.lutPath = "customfilters/filter0007.png";
        this.filters.add(filterInfo25);
        filterGroup5.filterInfos.add(filterInfo25);
        FilterInfo filterInfo26 = new FilterInfo();
        filterInfo26.setName("Desert");
        filterInfo26.setFilterId(10404);
        filterInfo26.setIcon("customicon/thumbnial_104_4.jpg");
        filterInfo26.isOrigin = false;
        filterInfo26.lutPath = "customfilters/filter0011.png";
        this.filters.add(filterInfo26);
        filterGroup5.filterInfos.add(filterInfo26);
        FilterInfo filterInfo27 = new FilterInfo();
        filterInfo27.setName("Old Time");
        filterInfo27.setFilterId(10405);
        filterInfo27.setIcon("customicon/thumbnial_104_5.jpg");
        filterInfo27.isOrigin = false;
        filterInfo27.lutPath = "customfilters/filter0012.png";
        this.filters.add(filterInfo27);
        filterGroup5.filterInfos.add(filterInfo27);
        FilterInfo filterInfo28 = new FilterInfo();
        filterInfo28.setName("Bright");
        filterInfo28.setFilterId(10406);
        filterInfo28.setIcon("customicon/thumbnial_104_6.jpg");
        filterInfo28.isOrigin = false;
        filterInfo28.lutPath = "customfilters/filter0013.png";
        this.filters.add(filterInfo28);
        filterGroup5.filterInfos.add(filterInfo28);
        this.groups.add(filterGroup5);
        FilterGroup filterGroup6 = new FilterGroup();
        filterGroup6.groupId = 105;
        filterGroup6.groupName = "Old Time";
        filterGroup6.backgroundColor = "#000000";
        filterGroup6.hidden = false;
        filterGroup6.resType = EResType.ASSET;
        filterGroup6.folderName = "";
        filterGroup6.imageName = "customicon/thumbnial_105_1.jpg";
        filterGroup6.filterInfos = new ArrayList();
        FilterInfo filterInfo29 = new FilterInfo();
        filterInfo29.isOrigin = true;
        filterInfo29.setName("OR");
        filterInfo29.setFilterId(10500);
        filterInfo29.setIcon("customicon/origin_105.jpg");
        this.filters.add(filterInfo29);
        filterGroup6.filterInfos.add(filterInfo29);
        FilterInfo filterInfo30 = new FilterInfo();
        filterInfo30.setName("B&W PRO");
        filterInfo30.setFilterId(10501);
        filterInfo30.setIcon("customicon/thumbnial_105_1.jpg");
        filterInfo30.isOrigin = false;
        filterInfo30.lutPath = "customfilters/filter0024.png";
        this.filters.add(filterInfo30);
        filterGroup6.filterInfos.add(filterInfo30);
        FilterInfo filterInfo31 = new FilterInfo();
        filterInfo31.setName("B&W");
        filterInfo31.setFilterId(10502);
        filterInfo31.setIcon("customicon/thumbnial_105_2.jpg");
        filterInfo31.isOrigin = false;
        filterInfo31.lutPath = "customfilters/filter0025.png";
        this.filters.add(filterInfo31);
        filterGroup6.filterInfos.add(filterInfo31);
        FilterInfo filterInfo32 = new FilterInfo();
        filterInfo32.setName("Film");
        filterInfo32.setFilterId(10503);
        filterInfo32.setIcon("customicon/thumbnial_105_3.jpg");
        filterInfo32.isOrigin = false;
        filterInfo32.lutPath = "customfilters/filter0026.png";
        this.filters.add(filterInfo32);
        filterGroup6.filterInfos.add(filterInfo32);
        FilterInfo filterInfo33 = new FilterInfo();
        filterInfo33.setName("Night");
        // The ids in this group jump from 10503 to 10505, and the icon names follow the same
        // numbers, so lookups must use these exact values.
        filterInfo33.setFilterId(10505);
        filterInfo33.setIcon("customicon/thumbnial_105_5.jpg");
        filterInfo33.isOrigin = false;
        filterInfo33.lutPath = "customfilters/filter0027.png";
        this.filters.add(filterInfo33);
        filterGroup6.filterInfos.add(filterInfo33);
        FilterInfo filterInfo34 = new FilterInfo();
        filterInfo34.setName("Gray");
        filterInfo34.setFilterId(10506);
        filterInfo34.setIcon("customicon/thumbnial_105_6.jpg");
        filterInfo34.isOrigin = false;
        filterInfo34.lutPath = "customfilters/filter0028.png";
        this.filters.add(filterInfo34);
        filterGroup6.filterInfos.add(filterInfo34);
        FilterInfo filterInfo35 = new FilterInfo();
        filterInfo35.setName("OldFilm");
        filterInfo35.setFilterId(10507);
        filterInfo35.setIcon("customicon/thumbnial_105_7.jpg");
        filterInfo35.isOrigin = false;
        filterInfo35.lutPath = "customfilters/filter0029.png";
        this.filters.add(filterInfo35);
        filterGroup6.filterInfos.add(filterInfo35);
        FilterInfo filterInfo36 = new FilterInfo();
        filterInfo36.setName("Smog");
        filterInfo36.setFilterId(10508);
        filterInfo36.setIcon("customicon/thumbnial_105_8.jpg");
        filterInfo36.isOrigin = false;
        filterInfo36.lutPath = "customfilters/filter0030.png";
        this.filters.add(filterInfo36);
        filterGroup6.filterInfos.add(filterInfo36);
        FilterInfo filterInfo37 = new FilterInfo();
        filterInfo37.setName("Antique");
        filterInfo37.setFilterId(10509);
        filterInfo37.setIcon("customicon/thumbnial_105_9.jpg");
        filterInfo37.isOrigin = false;
        filterInfo37.lutPath = "customfilters/filter0031.png";
        this.filters.add(filterInfo37);
        filterGroup6.filterInfos.add(filterInfo37);
        this.groups.add(filterGroup6);
    }

    /**
     * Builds a glitch group of 13 entries, each using a shader file and a strength level, and puts
     * it into both the flat list and the group list.
     */
    private void buildGlitch2Group() {
        // Strength per shader, matched by index to glitchFilters; both arrays hold 12 values, one
        // for each non-original entry.
        float[] val = {
                0.5f,
                1.0f,
                0.3f,
                0.25f,
                0.45f,
                0.79f,
                0.89f,
                1f,
                1f,
                0.9f,
                1f,
                1f
        };
        // Shader asset paths; entry i of the group uses element i - 1.
        String[] glitchFilters = {
                "glitch/glitch_tvglitch.fsh",
                "glitch/glitch_glitch.fsh",
                "glitch/glitch_glitch_burr.fsh",
                "glitch/glitch_distortedtv.fsh",
                "glitch/glitch_vhs.fsh",
                "glitch/glitch_line_glitch.fsh",
                "glitch/glitch_num7_4.fsh",
                "glitch/glitch_raindropsonwindow.fsh",
                "glitch/glitch_oldtv.fsh",
                "glitch/glitch_particleblur.fsh",
                "glitch/glitch_raindrops.fsh",
                "glitch/glitch_num7_5.fsh"
        };
        // Unlike the default groups, imageName, resType and hidden are left at their FilterGroup
        // defaults here.
        FilterGroup group = new FilterGroup();
        group.groupId = glitch2GroupId;
        group.groupName = "Glitch2";
        group.backgroundColor = "#000000";
        group.filterInfos = new ArrayList<>();
        // Default filter Glitch2Group; entry 0 is the original
        for (int i = 0; i < 13; i++) {
            // Example: i = 5 gives id 10905, name "Glitch05", icon "thumbnial_109_5", shader
            // "glitch/glitch_vhs.fsh" and level 0.45.
            FilterInfo gFilter = new FilterInfo();
            gFilter.groupId = glitch2GroupId;
            gFilter.setFilterId(i + 10900);
            gFilter.setName(String.format("Glitch%02d", i));
            gFilter.setIcon(String.format(Locale.US, "thumbnial_109_%d", i));
            // Entry 0 is the original, so it gets no shader or level, and the i - 1 offset keeps
            // the loop's 13 entries within the 12-element arrays.
            if (i != 0) {
                gFilter.glitchPath = glitchFilters[i - 1];
                gFilter.filterLevel = val[i - 1];
            }

            filters.add(gFilter);
            group.filterInfos.add(gFilter);
        }

        // Inserted at index 1, so it sits right after the first group. This throws if groups is
        // empty, so at least one group must already be present.
        groups.add(1, group);
    }

    /**
     * Comparator for sortGroups: a sortOrder of -1 means unset and places the group after every
     * group that has an order set. Example: orders 3, -1 and 1 sort to 1, 3, -1. Two unset groups
     * compare equal.
     */
    private static int compareGroupOrder(FilterGroup first, FilterGroup second) {
        int firstOrder = first.sortOrder;
        // When both orders are -1 the method skips to returning 0.
        if (firstOrder != -1 || second.sortOrder != -1) {
            if (firstOrder == -1) {
                return 1;
            }
            int secondOrder = second.sortOrder;
            if (secondOrder == -1) {
                return -1;
            }
            if (firstOrder > secondOrder) {
                return 1;
            }
            if (firstOrder < secondOrder) {
                return -1;
            }
        }
        return 0;
    }

    private void sortGroups() {
        // Collections.sort is stable, so groups with equal sortOrder, including all unset ones,
        // keep their relative order. Because addGroup inserts at index 0 first, a new group lands
        // ahead of older groups with the same order.
        Collections.sort(this.groups, (first, second) -> compareGroupOrder(first, second));
    }

    /**
     * Replaces groups with the archived list if one parses. It does not touch the filters list;
     * the constructor fills that afterwards from the groups kept here.
     */
    private void loadArchive() {
        // The literal here is the same string as archiveKey.
        Object out = this.cache.get("filtersAchievement", new CacheCallback());
        if (out != null) {
            try {
                // If the cached value is not a String, the cast throws, the outer catch removes
                // the archive entry, and groups stays empty, so the constructor builds the
                // defaults.
                String archive = (String) out;
                Gson gson = new Gson();
                try {
                    ArrayList<FilterGroup> gs = (ArrayList) gson.fromJson(archive, new TypeToken<List<FilterGroup>>() {
                    }.getType());
                    // A null parse result, as Gson returns for empty input, leaves the initial
                    // empty list in place.
                    if (gs != null) {
                        this.groups = gs;
                    }
                    // Empty groups are collected first and removed afterwards so the index loop
                    // above is not shifted by removals while it runs.
                    List<FilterGroup> list = new ArrayList<>();
                    for (int i = 0; i < this.groups.size(); i++) {
                        FilterGroup group = this.groups.get(i);
                        if (group.filterInfos == null || group.filterInfos.size() == 0) {
                            list.add(group);
                        }
                    }
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            this.groups.remove(list.get(i));
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON deletes the archive, so the next launch does not hit the same
                    // parse error; groups stays as it was.
                    this.cache.remove(this.archiveKey);
                }
            } catch (Exception e) {
                // Any other failure, such as a class cast or a group entry that is null, also
                // drops the archive; groups may already hold the parsed list at that point.
                this.cache.remove(this.archiveKey);
            }
        }
    }

    /**
     * Adds a group whose groupId is not yet in the catalog, appends its filters to the flat list,
     * and archives the whole list. A null group or a duplicate id is ignored, because hasGroup
     * returns true for both.
     */
    public void addGroup(FilterGroup filterGroup) {
        try {
            if (filterGroup != null && !hasGroup(filterGroup)) {
                // Putting the group at the front before the stable sort decides where it lands
                // among groups with the same sortOrder.
                this.groups.add(0, filterGroup);
                sortGroups();
                if (!(this.filters == null || filterGroup.filterInfos == null)) {
                    this.filters.addAll(filterGroup.filterInfos);
                }
                // The whole list is archived again on a background thread each time a group is
                // added.
                archiveGroups(this.groups);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
    }

    /**
     * Writes the given list to the cache on AsyncTask's thread pool and returns at once. The task
     * keeps the same list object, not a copy, so it serializes whatever the list holds when the
     * background thread runs.
     */
    public void archiveGroups(List<FilterGroup> list) {
        // The lock covers only creating and scheduling the task; the cache writes themselves are
        // kept one at a time by archiveLock.
        synchronized (ArchiveTask.class) {
            new ArchiveTask(list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Builds a new list each call with the non-hidden groups in catalog order; the group objects
     * are the same ones held in groups.
     */
    public ArrayList<FilterGroup> getVisibleGroups() {
        ArrayList<FilterGroup> vgs = new ArrayList<>();
        if (this.groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (!groups.get(i).hidden) {
                    vgs.add(groups.get(i));
                }
            }
        }
        return vgs;
    }

    public CacheStore getCache() {
        return this.cache;
    }

    /**
     * Returns the live flat list, so callers that change it change the catalog that lookups
     * search.
     */
    public ArrayList<FilterInfo> getFilters() {
        return this.filters;
    }

    /**
     * Returns the live list that archiveGroups writes out; changes made here are saved only by a
     * later archiveGroups call.
     */
    public ArrayList<FilterGroup> getGroups() {
        return this.groups;
    }

    /**
     * Linear scan of the flat list; a negative id returns null right away, and the first filter
     * with the id is returned.
     */
    public FilterInfo findFilterById(int filterId) {
        if (filterId < 0) {
            return null;
        }
        Iterator<FilterInfo> it = this.filters.iterator();
        while (it.hasNext()) {
            FilterInfo filter = it.next();
            if (filter.getFilterId() == filterId) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Case-insensitive match on the name, first hit wins; for example "yu03" finds the filter
     * named "YU03". A null or empty name returns null.
     */
    public FilterInfo findFilterByName(String name) {
        if (name == null || name.isEmpty() || this.filters == null) {
            return null;
        }
        Iterator<FilterInfo> it = this.filters.iterator();
        while (it.hasNext()) {
            FilterInfo filter = it.next();
            // Calling on name, which is known to be non-null, means a filter with a null name
            // simply does not match.
            if (name.equalsIgnoreCase(filter.getName())) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Matches by groupId only, so a different object with an id already present counts as present.
     */
    public boolean hasGroup(FilterGroup filterGroup) {
        if (filterGroup == null) {
            // A null group counts as present, which makes addGroup skip it.
            return true;
        }
        if (this.groups == null || this.groups.size() <= 0) {
            return false;
        }
        for (int i = 0; i < this.groups.size(); i++) {
            if (filterGroup.groupId == this.groups.get(i).groupId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same id scan as hasGroup, for callers that have only the id.
     */
    public boolean hasGroupId(int groupId) {
        if (this.groups == null || this.groups.size() <= 0) {
            return false;
        }
        for (int i = 0; i < this.groups.size(); i++) {
            if (groupId == this.groups.get(i).groupId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first group with the id in catalog order, or null when there is none.
     */
    public FilterGroup findGroupById(int filterGroupId) {
        if (groups == null) {
            return null;
        } else {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).groupId == filterGroupId) {
                    return groups.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Returns a new list whose first element is a freshly built glitch group (id 110) and, if the
     * catalog holds group 109, that stored group as a second element. The new group is not added
     * to groups or filters, so findFilterById will not find its entries.
     */
    public ArrayList<FilterGroup> buildGlitchGroup() {
        ArrayList<FilterGroup> glitchGroups = new ArrayList<>();
        FilterGroup group = new FilterGroup();
        group.groupId = glitchGroupId;
        group.groupName = "Glitch";
        group.backgroundColor = "#29D17B";
        group.filterInfos = new ArrayList<>();
        try {
            // The original entry has no filter id or group id set here, so it keeps FilterInfo's
            // defaults.
            FilterInfo orgFilter = new FilterInfo();
            orgFilter.isOrigin = true;
            orgFilter.setName("OR");
            group.filterInfos.add(orgFilter);

            // Six entries with ids 11001 to 11006, names "Glitch01" to "Glitch06", and a level of
            // 0.35 each; for example i = 2 gives id 11003 and "Glitch03".
            for (int i = 0; i < 6; i++) {
                FilterInfo gFilter = new FilterInfo();
                gFilter.groupId = glitchGroupId;
                gFilter.filterId = i + 11001;
                gFilter.setFilterLevel(0.35f);
                gFilter.setName(String.format("Glitch%02d", i + 1));
                group.filterInfos.add(gFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        glitchGroups.add(group);
        // Reuses the stored group object, so changes to its filters through this list affect the
        // catalog.
        FilterGroup group2 = findGroupById(this.glitch2GroupId);
        if (group2 != null) {
            glitchGroups.add(group2);
        }
        return glitchGroups;
    }

    /**
     * Builds the same original entry plus six glitch entries as buildGlitchGroup, as a plain list
     * without a group, and without setting a filter level.
     */
    public ArrayList<FilterInfo> buildGlitchFilterList() {
        ArrayList<FilterInfo> filterInfo = new ArrayList<>();
        try {
            FilterInfo orgFilter = new FilterInfo();
            orgFilter.isOrigin = true;
            orgFilter.setName("OR");
            filterInfo.add(orgFilter);
            for (int i = 0; i < 6; i++) {
                FilterInfo gFilter = new FilterInfo();
                gFilter.groupId = glitchGroupId;
                gFilter.filterId = i + 11001;
                gFilter.setName(String.format("Glitch%02d", (i + 1)));
                filterInfo.add(gFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterInfo;
    }

    /**
     * Background writer for archiveGroups; it serializes the list to JSON and stores it under
     * archiveKey.
     */
    private class ArchiveTask extends AsyncTask<Void, Void, Void> {
        private List<FilterGroup> groups;

        public ArchiveTask(List<FilterGroup> list) {
            // Keeps the caller's list object; nothing is copied.
            this.groups = list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            // A null or empty list writes nothing, so an empty catalog never replaces a stored
            // archive.
            List<FilterGroup> list = this.groups;
            if (list != null) {
                try {
                    if (list.size() <= 0) {
                        return null;
                    }
                    LogUtil.log("GPUFilterManager AsyncArchiveTask archive begin size:" + this.groups.size());
                    // Serialization runs before the semaphore is taken, so only the cache write
                    // waits for another task.
                    String json = new Gson().toJson(this.groups);
                    try {
                        // If the wait is interrupted, the task returns without writing and without
                        // releasing, since it never got the permit.
                        archiveLock.acquire();
                    } catch (InterruptedException e) {
                        return null;
                    }
                    try {
                        // Write failures are reported to Crashlytics and not rethrown, so the
                        // release below still runs.
                        cache.put(archiveKey, json, new CacheCallback());
                    } catch (Exception e3) {
                        FirebaseCrashlytics.getInstance().recordException(e3);
                    }
                    // The permit is given back whether or not the write worked, so a failed write
                    // does not block later archives.
                    try {
                        archiveLock.release();
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
        }
    }
}
