/*
 * Keeps two lists of sprite records: a local list restored from a disk cache and grown through
 * addInfo, and a separate list parsed from a JSON config string. Construction runs init, which
 * creates the cache store, restores the archived list and then parses the config saved in
 * preferences, or a bundled asset when none is saved. Each accepted addition serializes the whole
 * local list to JSON on a background task. A static one-permit semaphore lets only one task write
 * the cache entry at a time. Lookups scan the local list by resId.
 */
package com.velritia.collage.segment.info;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.model.GsonImplHelp;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.cache.CacheStore;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.collage.util.PrefUtils;
import com.velritia.photoselector.util.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import codec.CacheCallback;

public class SpriteInfoManager {

    private static final String TAG = "SpriteInfoManager";
    private static final String ARCHIVEFILENAME = "SpriteInfoArchive";

    /**
     * Local records used by lookups and archiving; unarchive replaces this list with the one Gson
     * returns.
     */
    private List<SpriteInfo> allInfos = new ArrayList<>();

    /**
     * Records parsed from the config; the lookup methods never consult this list.
     */
    private ArrayList<SpriteInfo> onlineInfos = new ArrayList<>();

    private CacheStore fileCache;

    private static SpriteInfoManager instance;

    /**
     * Static, so every instance and every archive task shares the single permit that serializes
     * cache writes.
     */
    private static Semaphore semp = new Semaphore(1);

    public SpriteInfoManager() {
        init();
    }

    /**
     * Creates the shared instance lazily; the second null check inside the class lock stops two
     * racing threads from both constructing it.
     */
    public static SpriteInfoManager getInstance() {
        if (instance == null) {
            synchronized (SpriteInfoManager.class) {
                if (instance == null) {
                    instance = new SpriteInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * get local config, falling back to the bundled asset
     */
    private String getPreferenceConfig() {
        String old = PrefUtils.getStringFromFile(App.getInstance().getApplicationContext(), TAG, "spriteInfoConfig");
        // A saved value that is null or empty falls back to the bundled asset, so a first launch
        // still has a config.
        if (TextUtils.isEmpty(old)) old = AssetUtil.readAssetText(App.getAppContext(), "json_neo_config.json");
        return old;
    }

    /**
     * The cache store must exist before unarchive reads from it, so this order is required.
     */
    private void init() {
        fileCache = new CacheStore(App.getAppContext(), TAG);
        unarchive();
        receiveConfig(getPreferenceConfig());
    }

    public com.velritia.collage.util.cache.CacheStore getFileCache() {
        return fileCache;
    }

    public ArrayList<SpriteInfo> getOnlineInfos() {
        return onlineInfos;
    }

    /**
     * An empty config returns early and keeps the current list. A parse failure is printed and
     * also keeps the previous list, because the assignment never completes.
     */
    private void receiveConfig(String config) {
        try {
            if (TextUtils.isEmpty(config)) return;
            GsonImplHelp helper = new GsonImplHelp();
            onlineInfos = new ArrayList<>(helper.toList(config, SpriteInfo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == onlineInfos) onlineInfos = new ArrayList<>();
    }

    /**
     * save remote config data.
     */
    private void saveRemoteConfig(String config) {
        if (config == null) return;
        // Writes under the same key that getPreferenceConfig reads, so the saved text is used on
        // the next construction.
        PrefUtils.putStringInFileApp(TAG, "spriteInfoConfig", config);
    }

    public void requestSpriteInfos() {
    }

    /**
     * Builds a new empty list on every call.
     */
    public ArrayList<SpriteListInfo> getListInfos() {
        ArrayList<SpriteListInfo> listInfos = new ArrayList<>();
        return listInfos;
    }

    /**
     * Linear scan that stops at the first record whose resId matches.
     */
    public boolean isExistInfoById(int spriteId) {
        if (allInfos != null) {
            for (SpriteInfo info : allInfos) {
                if (info.resId == spriteId) {
                    return true;
                }
            }
        }
        return false;
    }

    public SpriteInfo getInfoById(int spriteId) {
        if (allInfos != null) {
            for (SpriteInfo info : allInfos) {
                if (info.resId == spriteId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * A null info or one whose resId is already present is ignored; each accepted add rewrites the
     * whole archive.
     */
    public void addInfo(SpriteInfo info) {
        if (info != null && !isExistInfoById(info.resId)) {
            allInfos.add(info);
            archive();
        }
    }

    private void archive() {
        synchronized (AsyncArchiveTask.class) {
            // The task keeps a reference to this same list, not a snapshot.
            new AsyncArchiveTask(allInfos).execute();
        }
    }

    private void unarchive() {
        Object obj = fileCache.get(ARCHIVEFILENAME, new CacheCallback());
        // A cache miss leaves allInfos as its initial empty list.
        if (null != obj) {
            try {
                String s = (String) obj;
                Gson gson = new Gson();
                try {
                    allInfos = gson.fromJson(s, new TypeToken<List<SpriteInfo>>() {
                    }.getType());
                    // Gson yields null for empty JSON input, so this keeps allInfos non-null.
                    if (allInfos == null) allInfos = new ArrayList<>();
                } catch (JsonSyntaxException e) {
                    // A bad archive is deleted and allInfos keeps its previous list.
                    fileCache.remove(ARCHIVEFILENAME);
                }
            } catch (Exception e) {
                fileCache.remove(ARCHIVEFILENAME);
            }
        }
    }

    private class AsyncArchiveTask extends BaseAsyncTask<Void, Void, Void> {
        private List<SpriteInfo> mArray;

        public AsyncArchiveTask(List<SpriteInfo> array) {
            mArray = array;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An empty list writes nothing, so the previous archive entry stays in the cache.
                if (mArray != null && mArray.size() > 0) {
                    LogUtil.logWithTag(TAG, " AsyncArchiveTask archive sprite begin size:" + mArray.size());
                    Gson gson = new Gson();
                    String strJson = gson.toJson(mArray);
                    LogUtil.log(strJson);
                    try {
                        // May block until another task releases the permit; if interrupted, this
                        // write is skipped.
                        semp.acquire();
                        try {
                            fileCache.put(ARCHIVEFILENAME, strJson, new CacheCallback());
                        } catch (Exception e) {
                            // Write failures are caught here so the release below is still
                            // reached.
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
}
