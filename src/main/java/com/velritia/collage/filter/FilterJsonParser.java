/*
 * Turns filter JSON into FilterGroup and FilterInfo objects, and installs a downloaded group
 * archive into the filter cache. loadCachedGroup writes the bytes as a zip under the cache root
 * and unzips it to FilterGroupRes_<id>. It then reads <id>/config.json from inside that folder,
 * parses it through parseFilterGroup, and copies catalog fields from the passed group over the
 * parsed ones. parseFilterGroupList reads a list whose "data" array holds group objects, and
 * parseFilterGroup parses each "infos" entry through parseFilterInfo. Parse errors are printed and
 * swallowed, so callers get null or a partly filled object instead of an exception.
 */
package com.velritia.collage.filter;

import com.velritia.collage.model.EResType;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.io.ZipFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterJsonParser {

    /**
     * Prefix of per-group folder names: for groupId 7 the archive is FilterGroupRes_7.zip, it
     * unzips into FilterGroupRes_7, and config and filter resources sit in FilterGroupRes_7/7.
     */
    private static final String folderPrefix = "FilterGroupRes";
    public static final String localConfigFileName = "localFilterConfig.json";

    public FilterJsonParser() {

    }

    /**
     * Lines are joined without separators, so "a" and "b" on two lines become "ab"; for JSON this
     * only drops whitespace between tokens.
     */
    private static String readFileText(String path) throws IOException {
        FileReader reader = new FileReader(path);
        BufferedReader br = new BufferedReader(reader);
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        reader.close();
        return sb.toString();
    }

    /**
     * Each key is copied only when present, so absent keys keep FilterInfo's defaults. A value of
     * the wrong type throws at that key; the exception is printed and the info built so far is
     * returned with later keys unset. "lookupPath" fills lutPath, and filterLevel is read as a
     * double and narrowed to float.
     */
    public static FilterInfo parseFilterInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        FilterInfo info = null;
        try {
            info = new FilterInfo();
            if (jsonObject.has("resid")) {
                info.filterId = jsonObject.getInt("resid");
            }
            if (jsonObject.has("name")) {
                info.name = jsonObject.getString("name");
            }
            if (jsonObject.has("icon")) {
                info.icon = jsonObject.getString("icon");
            }
            if (jsonObject.has("curvePath")) {
                info.curvePath = jsonObject.getString("curvePath");
            }
            if (jsonObject.has("lookupPath")) {
                info.lutPath = jsonObject.getString("lookupPath");
            }
            if (jsonObject.has("blendPath")) {
                info.blendPath = jsonObject.getString("blendPath");
            }
            if (jsonObject.has("blendType")) {
                info.blendType = jsonObject.getInt("blendType");
            }
            if (jsonObject.has("glitchPath")) {
                info.glitchPath = jsonObject.getString("glitchPath");
            }
            if (jsonObject.has("filterLevel")) {
                info.filterLevel = (float)jsonObject.getDouble("filterLevel");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns null when either argument is null, when saving or unzipping fails, when config.json
     * is missing or unreadable, or when its text is not a JSON object.
     */
    public static FilterGroup loadCachedGroup(byte[] data, FilterGroup group) {
        if (data == null || group == null) {
            return null;
        }
        if (!saveAndUnzipGroup(data, group.groupId)) {
            return null;
        }
        String configPath;
        FilterGroup filterGroup = null;
        // Same root that saveAndUnzipGroup uses, so the config is looked up where the archive was
        // just unpacked.
        String folderBase = FilterManager.getInstance().getCache().getRootPath();
        // Relative folder kept on the group; for id 7 it is FilterGroupRes_7/7 and the config path
        // is <root>/FilterGroupRes_7/7/config.json.
        String groupFolder = String.format(Locale.US, "%s_%d/%d", folderPrefix, group.groupId, group.groupId);
        configPath = folderBase + "/" + groupFolder + "/" + "config.json";
        File file = new File(configPath);
        if (!file.exists()) {
            return null;
        }
        String configText = null;
        // A read failure leaves configText null, which falls through to a null return.
        try {
            configText = readFileText(configPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = null;
        if (configText != null && configText.length() > 0) {
            try {
                jsonObject = new JSONObject(configText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject != null) {
            // isLocal true marks every filter info NETWORK; the lines after then replace the
            // config's catalog fields with the passed group's values, while downloadUrl and
            // selectedIndex keep whatever config.json set.
            filterGroup = FilterJsonParser.parseFilterGroup(jsonObject, group.groupId, true);
            filterGroup.groupId = group.groupId;
            filterGroup.groupName = group.groupName;
            filterGroup.title = group.title;
            filterGroup.description = group.description;
            filterGroup.imageName = group.imageName;
            filterGroup.coverPath = group.coverPath;
            filterGroup.bannerIcon = group.bannerIcon;
            filterGroup.needRate = group.needRate;
            filterGroup.sortOrder = group.sortOrder;
            filterGroup.backgroundColor = group.backgroundColor;
            filterGroup.folderName = groupFolder;
            // Overrides the ONLINE type that parseFilterGroup assigns.
            filterGroup.resType = EResType.NETWORK;
        }
        return filterGroup;
    }

    /**
     * An explicit "groupId" wins; defaultGroupId is used only when positive, so the -1 passed by
     * parseFilterGroupList leaves the FilterGroup default. "minVersion" is stored into sortOrder
     * and "orderIndex" into selectedIndex.
     */
    public static FilterGroup parseFilterGroup(JSONObject jsonObject, int defaultGroupId, boolean isLocal) {
        if (jsonObject == null) {
            return null;
        }
        FilterGroup filterGroup = null;
        try {
            filterGroup = new FilterGroup();
            if (jsonObject.has("groupId")) {
                filterGroup.groupId = jsonObject.getInt("groupId");
            } else if (defaultGroupId > 0) {
                filterGroup.groupId = defaultGroupId;
            }
            if (jsonObject.has("groupTitle")) {
                filterGroup.title = jsonObject.getString("groupTitle");
            }
            if (jsonObject.has("groupName")) {
                filterGroup.groupName = jsonObject.getString("groupName");
            }
            if (jsonObject.has("groupDes")) {
                filterGroup.description = jsonObject.getString("groupDes");
            }
            if (jsonObject.has("groupBigIcon")) {
                filterGroup.coverPath = jsonObject.getString("groupBigIcon");
            }
            if (jsonObject.has("groupSmallIcon")) {
                filterGroup.imageName = jsonObject.getString("groupSmallIcon");
            }
            if (jsonObject.has("bannerIcon")) {
                filterGroup.bannerIcon = jsonObject.getString("bannerIcon");
            }
            if (jsonObject.has("needRate")) {
                filterGroup.needRate = jsonObject.getBoolean("needRate");
            }
            if (jsonObject.has("minVersion")) {
                filterGroup.sortOrder = jsonObject.getInt("minVersion");
            }
            if (jsonObject.has("zipUrl")) {
                filterGroup.downloadUrl = jsonObject.getString("zipUrl");
            }
            if (jsonObject.has("orderIndex")) {
                filterGroup.selectedIndex = jsonObject.getInt("orderIndex");
            }
            if (jsonObject.has("hexColor")) {
                filterGroup.backgroundColor = jsonObject.getString("hexColor");
            }
            filterGroup.resType = EResType.ONLINE;

            // Set before "infos" is read, so a group without that key still gets an empty list.
            filterGroup.filterInfos = new ArrayList<>();
            if (jsonObject.has("infos")) {
                JSONArray jsonArray = jsonObject.getJSONArray("infos");
                // Built from the final groupId, so it matches the groupFolder that loadCachedGroup
                // computes for the same id.
                String groupFolder = String.format(Locale.US, "%s_%d/%d", folderPrefix, filterGroup.groupId, filterGroup.groupId);

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        FilterInfo filterInfo = parseFilterInfo(obj);
                        // Only the first entry is marked as the origin: with three infos, index 0
                        // is true and 1 and 2 are false.
                        filterInfo.isOrigin = i == 0;
                        filterInfo.groupId = filterGroup.groupId;
                        filterInfo.folderName = groupFolder;
                        // NETWORK for groups parsed from an unpacked archive, ONLINE for groups
                        // from the remote list.
                        filterInfo.resType = isLocal ? EResType.NETWORK : EResType.ONLINE;
                        filterGroup.filterInfos.add(filterInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterGroup;
    }

    /**
     * Returns an empty list when "data" is absent; if reading an entry throws, the groups parsed
     * before it are returned.
     */
    public static ArrayList<FilterGroup> parseFilterGroupList(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ArrayList<FilterGroup> groups = new ArrayList<>();
        try {
            if (jsonObject.has("data")) {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    FilterGroup filterGroup = parseFilterGroup(obj, -1, false);
                    groups.add(filterGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }


    /**
     * Creates an empty zip file if none exists, writes the bytes into it, unzips into the folder
     * of the same name, and deletes the zip only after a successful unzip. Returns false if
     * creation, writing or unzipping fails; an unzip failure leaves the zip on disk.
     */
    private static boolean saveAndUnzipGroup(byte[] data, int groupId) {
        boolean success = false;
        String folderBase = FilterManager.getInstance().getCache().getRootPath();
        String folder = String.format(Locale.US, "%s_%d", folderPrefix, groupId) ;
        String zipPath = folderBase + "/" + folder + ".zip";
        String unzipPath = folderBase + "/" + folder ;
        LogUtil.log("folder = " + zipPath);
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            try {
                zipFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        success = ZipFileUtil.writeZipData(data, zipPath);
        if (success) {
            try {
                ZipFileUtil.unzipFile(zipFile, unzipPath);
            } catch (Exception e) {
                success = false;
            }
            if (success && zipFile != null && zipFile.exists()) { //解压完成后 删除zip包
                zipFile.delete();
            }
        }
        return success;
    }

}
