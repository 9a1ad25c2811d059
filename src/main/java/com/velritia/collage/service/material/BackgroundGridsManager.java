/*
 * Manages background pattern groups: a local list restored from a disk cache plus a built-in asset
 * group, and an optional remote list parsed from a JSON config. The constructor creates the cache
 * store, then init restores the archived groups, puts a freshly built asset group first and
 * archives the result. loadConfig parses any config saved in preferences and then asks
 * ConfigManager for a new one. A successful, non-empty reply is saved and parsed, replacing the
 * remote list. getMergedGroups follows the remote order but prefers local copies with the same
 * resId. Archiving serializes the groups to JSON on a background task, guarded by a static
 * one-permit semaphore.
 */
package com.velritia.collage.service.material;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.model.GsonImplHelp;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.util.ConfigManager;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.PrefUtils;
import com.velritia.photoselector.util.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import codec.CacheCallback;
import io.reactivex.functions.Function;

public class BackgroundGridsManager {

    private static final String TAG = "BackgroundGridsManager";

    private static final String ARCHIVEFILENAME = "background_archive_file";

    /**
     * Starts as a Vector; unarchive may swap it for the list Gson returns.
     */
    private List<PatternGroupInfo> allGroups = new Vector<>();

    /**
     * Stays null until a non-empty config has been parsed.
     */
    private List<PatternGroupInfo> onlineGroups;

    private com.velritia.collage.util.cache.CacheStore fileCache;

    private static BackgroundGridsManager instance;

    /**
     * Static permit shared by all archive tasks, so only one writes the cache entry at a time.
     */
    private static Semaphore semp = new Semaphore(1);

    public BackgroundGridsManager() {
        // Must be set before init, because unarchive reads from it.
        fileCache = new com.velritia.collage.util.cache.CacheStore(App.getAppContext(), TAG);
        init();
    }

    public static BackgroundGridsManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundGridsManager.class) {
                if (instance == null) {
                    instance = new BackgroundGridsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Parsing the saved config first gives getMergedGroups remote data before the request
     * completes. A failed or empty reply leaves the earlier parse in place.
     */
    public void loadConfig() {
        String config = getPreferenceConfig();
        if (!TextUtils.isEmpty(config)) {
            LogUtil.log("get local Pattern config");
            parseOnlineConfig(config);
        }

        ConfigManager.getInstance().requestConfig("json_pattern_config_instory"
                , new Function<ConfigManager.ConfigResult, Boolean>() {
                    @Override
                    public Boolean apply(ConfigManager.ConfigResult configResult) throws Exception {
                        if (!configResult.success || TextUtils.isEmpty(configResult.content)) {
                            return null;
                        }

                        saveRemoteConfig(configResult.content);
                        parseOnlineConfig(configResult.content);

                        return null;
                    }
                });
    }

    public void requestPatternGroups() {
    }

    public void refreshPatterns() {
    }

    /**
     * Returns whatever is stored, possibly null or empty. There is no asset fallback, so
     * loadConfig simply skips the local parse.
     */
    private String getPreferenceConfig() {
        String old = PrefUtils.getStringFromFile(App.getInstance().getApplicationContext(), TAG, "patternGroupConfig");
        return old;
    }

    private void saveRemoteConfig(String config) {
        // Stored under the key getPreferenceConfig reads, so the next loadConfig parses this text
        // first.
        if (config == null) return;
        PrefUtils.putStringInFileApp(TAG, "patternGroupConfig", config);
    }

    /**
     * Restores the archived groups, builds the built-in asset group with id 2000 and 35 textures
     * afresh in place of its archived copy, then archives them.
     */
    private void init() {
        unarchive();
        PatternGroupInfo aInfo = new PatternGroupInfo();
        aInfo = new PatternGroupInfo();
        aInfo.resId = 2000;
        aInfo.setResType(EResType.ASSET);
        aInfo.icon = "pattern/textures_1_icon.webp";
        aInfo.name = "Textures";
        aInfo.setBgInfos(new ArrayList<PatternInfo>());

        for (int i = 0; i < 35; i++) {
            PatternInfo pInfo = PatternInfo.ItemByInfo(
                    String.format(Locale.US, "textures_%d", i + 1),
                    String.format(Locale.US, "pattern/textures_%d_icon.webp", i + 1), EResType.ASSET,
                    String.format(Locale.US, "pattern/textures_%d.webp", i + 1));
            // Ids are the group id times 100 plus position, so the textures get 200001 to 200035.
            pInfo.resId = aInfo.resId * 100 + 1 + i;
            // The first three textures (i = 0, 1, 2) are free and the rest are VIP.
            pInfo.isVip = i > 2;
            pInfo.isTiledImage = false;
            aInfo.getBgInfos().add(pInfo);
        }
        // Drops any archived copy with id 2000; when none exists, removing null changes nothing.
        // Inserting at index 0 makes this group the one getDefaultPatterns returns.
        allGroups.remove(getGroupById(aInfo.resId));
        allGroups.add(0, aInfo);

        // Archives on every construction, even when nothing was restored.
        archive(allGroups);
    }
    /**
     * parse pattern group config.
     */
    private void parseOnlineConfig(String config) {
        // An empty config returns before the null guard, so onlineGroups can stay null. A failed
        // parse keeps the prior list, or an empty list if there was none.
        try {
            if (TextUtils.isEmpty(config)) return;
            GsonImplHelp helper = new GsonImplHelp();
            onlineGroups = (List<PatternGroupInfo>) helper.toList(config, PatternGroupInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == onlineGroups) onlineGroups = new ArrayList<>();
    }

    /**
     * Example: remote [A(5), B(7)] and local group 7 give [A marked ONLINE, local group 7]. Local
     * groups missing from the remote list, including id 2000, are left out. With no remote groups,
     * the live allGroups list is returned.
     */
    public List<PatternGroupInfo> getMergedGroups() {
        if (onlineGroups != null && onlineGroups.size() > 0) {
            List<PatternGroupInfo> merger = new ArrayList<>();
            for (int i = 0; i < onlineGroups.size(); i++) {
                PatternGroupInfo info = onlineGroups.get(i);
                PatternGroupInfo old = getGroupById(info.resId);
                if (old != null) {
                    merger.add(old);
                } else {
                    // Changes the remote object itself, so the ONLINE type stays on it in
                    // onlineGroups too.
                    info.setResType(EResType.ONLINE);
                    merger.add(info);
                }
            }
            return merger;
        }
        return allGroups;
    }

    /**
     * Returns the first group, in list order, that holds a pattern with this name, ignoring case.
     * Any exception ends the scan; the result is then null unless a match was already found.
     */
    public PatternGroupInfo findGroupByPatternName(String name) {
        PatternGroupInfo findGroup = null;
        try {
            for (int i = 0; i < allGroups.size(); i++) {
                PatternGroupInfo group = allGroups.get(i);
                List<PatternInfo> infos = group.getBgInfos();
                for (PatternInfo info : infos) {
                    if (info.name.equalsIgnoreCase(name)) {
                        findGroup = group;
                        break;
                    }
                }
                if (null != findGroup) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != findGroup) {
            return findGroup;
        }
        return null;
    }

    /**
     * Same scan as findGroupByPatternName, but returns the matching pattern instead of its group.
     */
    public PatternInfo getPatternByName(String name) {
        PatternInfo findPattern = null;
        try {
            for (int i = 0; i < allGroups.size(); i++) {
                PatternGroupInfo group = allGroups.get(i);
                List<PatternInfo> infos = group.getBgInfos();
                for (PatternInfo info : infos) {
                    if (info.name.equalsIgnoreCase(name)) {
                        findPattern = info;
                        break;
                    }
                }
                if (null != findPattern) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != findPattern) return findPattern;
        return null;
    }

    /**
     * After init this is the asset group's live pattern list, or null when there are no groups.
     */
    public List<PatternInfo> getDefaultPatterns() {
        if (allGroups != null && allGroups.size() > 0) {
            return allGroups.get(0).getBgInfos();
        }
        return null;
    }

    public PatternGroupInfo getGroupById(int resId) {
        for (int i = 0; i < allGroups.size(); i++) {
            PatternGroupInfo group = allGroups.get(i);
            if (group.resId == resId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Builds a new white entry on each call; it is never added to any group.
     */
    public PatternInfo getWhitePattern() {
        return PatternInfo.ItemByInfo("white",
                "pattern/icon_white.png",
                EResType.ASSET,
                0xffffffff);
    }

    /**
     * A null group or one whose resId already exists is ignored; otherwise the whole list is
     * archived again.
     */
    public void addInfo(PatternGroupInfo info) {
        if (info != null && null == getGroupById(info.resId)) {
            allGroups.add(info);
            archive(allGroups);
        }
    }

    public void archive(List<PatternGroupInfo> infos) {
        // The lock only covers creating and starting the task; the cache write itself is
        // serialized by the semaphore.
        synchronized (PatternArchiveTask.class) {
            new PatternArchiveTask(infos).execute();
        }
    }

    private class PatternArchiveTask extends BaseAsyncTask<Void, Void, Void> {
        private List<PatternGroupInfo> groups;

        public PatternArchiveTask(List<PatternGroupInfo> infos) {
            groups = infos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An empty list writes nothing, so the old archive entry stays.
                if (groups != null && groups.size() > 0) {
                    LogUtil.logWithTag(TAG, " AsyncArchiveTask archive backgroundInfos begin size:" + groups.size());
                    Gson gson = new Gson();
                    String strJson = gson.toJson(groups);
                    LogUtil.log(strJson);
                    try {
                        semp.acquire();
                        // The inner catch keeps put failures from skipping the release below.
                        try {
                            fileCache.put(ARCHIVEFILENAME, strJson, new CacheCallback());
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        semp.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.logWithTag(TAG, "AsyncArchiveTask  archive end");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private void unarchive() {
        Object obj = fileCache.get(ARCHIVEFILENAME, new CacheCallback());
        if (null != obj) {
            try {
                String s = (String) obj;
                Gson gson = new Gson();
                try {
                    allGroups = gson.fromJson(s, new TypeToken<List<PatternGroupInfo>>() {
                    }.getType());
                    if (allGroups == null) allGroups = new Vector<>();
                    // Drops every pattern with a null or empty icon. Matches are collected first,
                    // so removing them does not shift the indices of the loop that finds them.
                    for (int i = 0; i< allGroups.size(); i++) {
                        List<PatternInfo> pInfo = allGroups.get(i).getBgInfos();
                        List<PatternInfo> infos = new ArrayList<>();
                        for (int j = 0; j < pInfo.size(); j++) {
                            PatternInfo cInfo = pInfo.get(j);
                            if (cInfo.icon == null || cInfo.icon.length() == 0) {
                                infos.add(cInfo);
                            }
                        }
                        if (infos.size() > 0) {
                            for (int m = 0; m< infos.size(); m++) {
                                pInfo.remove(infos.get(m));
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Unparseable JSON deletes the archive and leaves allGroups as it was.
                    fileCache.remove(ARCHIVEFILENAME);
                }
            } catch (Exception e) {
                // Covers a non-string cache value or a group with a null pattern list; the archive
                // is deleted in either case.
                fileCache.remove(ARCHIVEFILENAME);
            }
        }
    }

    public com.velritia.collage.util.cache.CacheStore getFileCache() {
        return fileCache;
    }

    public void clearAll() {
        allGroups.clear();
        if (onlineGroups != null) onlineGroups.clear();
        // Stores an empty string instead of removing the entry. Gson reads empty input as null,
        // which unarchive turns into an empty Vector.
        getFileCache().put(ARCHIVEFILENAME, "", new CacheCallback());
    }

    /**
     * Returns the live list, so callers' changes affect lookups and the next archive.
     */
    public List<PatternGroupInfo> getAllGroups() {
        return allGroups;
    }
}
