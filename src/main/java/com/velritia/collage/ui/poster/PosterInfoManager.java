/*
 * Keeps the app's poster templates in memory and mirrors them as Gson JSON in a CacheStore under
 * ARCHIVE_KEY. On construction the list is read back from the archive and entries without an icon
 * are dropped. When nothing remains, the built-in asset posters are parsed and archived, and the
 * posters are then grouped by photo count into storyCollections. Each addition goes into the list
 * and starts a background ArchiveTask that writes a snapshot copy; a static semaphore keeps those
 * writes one at a time. Lookups by resId and by mask count scan the list in order.
 */
package com.velritia.collage.ui.poster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.ui.poster.model.StoryCollectionInfo;
import com.velritia.collage.ui.poster.model.TDecorateInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.model.TPhotoMaskInfo;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.cache.CacheStore;
import com.velritia.collage.util.io.AssetUtil;
import com.velritia.photoselector.util.BaseAsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.Locale;

import codec.CacheCallback;

public class PosterInfoManager {

    final private String TAG = "PosterInfoManager";
    private static PosterInfoManager instance;

    /**
     * The main list. loadArchive may replace it with the deserialized one, and getPosters hands it
     * out by reference.
     */
    private ArrayList<TPhotoComposeInfo> posters = new ArrayList<>();
    /**
     * Filled only by fillCollections during construction, so posters added later are not grouped
     * in.
     */
    public List<StoryCollectionInfo> storyCollections = new ArrayList<>();
    private CacheStore cache;

    /**
     * Static, so every ArchiveTask shares it and only one cache write runs at a time.
     */
    private static Semaphore archiveLock = new Semaphore(1);

    public static final String ARCHIVE_KEY = "poster_archive";

    public static PosterInfoManager getInstance() {
        if (instance == null) {
            synchronized (PosterInfoManager.class) {
                if (instance == null) {
                    instance = new PosterInfoManager();
                }
            }
        }
        return instance;
    }

    public PosterInfoManager() {
        init();
    }

    /**
     * Order matters: the cache must exist before loadArchive. Defaults load only when the archive
     * and the cleanup leave the list null or empty, and grouping runs last over the final list.
     */
    private void init() {
        cache = new CacheStore(App.getInstance().getApplicationContext(), TAG);
        loadArchive();
        boolean needArchive = false;
        needArchive = removeInvalidPosters();
        if (posters == null || posters.size() == 0) {
            //加载内置海报
            loadDefaultPosters();
            needArchive = true;
        }

        if (needArchive) {
            saveArchive(new ArrayList<TPhotoComposeInfo>(posters));
        }
        fillCollections();
    }

    // One template-picker tab per photo count, in the order the counts first appear.
    private void fillCollections() {
        for (TPhotoComposeInfo poster : posters) {
            int count = poster.photoMaskInfoArray == null ? 0 : poster.photoMaskInfoArray.size();
            StoryCollectionInfo collection = null;
            for (StoryCollectionInfo c : storyCollections) {
                // A collection's resId holds the photo count it groups, and each count gets one
                // collection. For example, posters with 2, 3 and 2 masks give "2 photos" holding
                // two posters, then "3 photos". A null mask array counts as 0.
                if (c.resId == count) collection = c;
            }
            if (collection == null) {
                collection = new StoryCollectionInfo();
                collection.resId = count;
                collection.name = count + " photos";
                collection.listInfos = new ArrayList<>();
                storyCollections.add(collection);
            }
            collection.listInfos.add(poster);
        }
    }

    /**
     * Parses the bundled configs at posters/<id>/config.json and appends them in id order.
     */
    private void loadDefaultPosters() {

        if (posters == null) {
            posters = new ArrayList<>();
        }

        // Upper bounds are exclusive, so this loop covers 15 ids and the next covers 3.
        for (int i = 20001; i < 20016; i++) {
            String json = AssetUtil.readAssetText(App.getAppContext(), String.format(Locale.US, "posters/%d/config.json", i));
            TPhotoComposeInfo posterInfo = PosterConfigParser.parseAssetPosterInfo(json, i);
            posters.add(posterInfo);
        }

        for (int i = 20110; i < 20113; i++) {
            String json = AssetUtil.readAssetText(App.getAppContext(), String.format(Locale.US, "posters/%d/config.json", i));
            TPhotoComposeInfo posterInfo = PosterConfigParser.parseAssetPosterInfo(json, i);
            posters.add(posterInfo);
        }

    }

    /**
     * Checks only the poster with resId 20052: if any of its decorations has a null or empty
     * frame, that poster is removed. Returning right after the removal stops the for-each over the
     * list just changed. Every path returns false.
     */
    private boolean removeInvalidPosters() {

        try {
            for (TPhotoComposeInfo poster : posters) {
                if (poster.resId == 20052) {
                    for (TDecorateInfo decorateInfo : poster.decorateInfoArray) {
                        if (decorateInfo.frame == null || decorateInfo.frame.isEmpty()) {
                            posters.remove(poster);
                            return false;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Restores the list from the archive. A missing key leaves posters as its initial empty list.
     */
    private void loadArchive() {

        Object jsonObj = cache.get(ARCHIVE_KEY, new CacheCallback());
        if (jsonObj == null) {
            return;
        }

        try {
            String json = (String) jsonObj;
            Gson archiver = new Gson();
            try {
                // Replaces the whole list with the deserialized one.
                posters = archiver.fromJson(json, new TypeToken<List<TPhotoComposeInfo>>() {
                }.getType());

                //清理不完整的数据
                List<TPhotoComposeInfo> removeList = new ArrayList<>();
                // Entries with a null or empty icon are gathered first and removed afterwards, so
                // the indexed scan is not disturbed by removals.
                for (int i = 0; i < posters.size(); i++) {
                    TPhotoComposeInfo poster = posters.get(i);
                    if (poster.icon == null || poster.icon.length() == 0) {
                        removeList.add(poster);
                    }
                }
                if (removeList.size() > 0) {
                    for (int i = 0; i < removeList.size(); i++) {
                        posters.remove(removeList.get(i));
                    }
                }

            } catch (JsonSyntaxException e) {
                // Unparsable JSON drops the stored key, so the next start does not meet it again.
                // posters keeps its previous empty list.
                cache.remove(ARCHIVE_KEY);
            }
        } catch (Exception ex) {
            // Any other failure also drops the key, such as a value that is not a String, or Gson
            // giving no list so size() throws. init then falls back to the defaults, because the
            // list is null or empty.
            cache.remove(ARCHIVE_KEY);
        }


    }

    /**
     * Appends unless the resId is already present. The duplicate check runs before the lock is
     * taken. The archive task gets a copy, so later list changes do not alter what it serializes.
     */
    public void addPoster(TPhotoComposeInfo poster) {

        if (poster == null) {
            return;
        }

        if (containsPosterId(poster.resId)) {
            return;
        }

        synchronized (posters) {
            posters.add(poster);
            saveArchive(new ArrayList<>(posters));
        }

    }

    /**
     * Same as addPoster, but inserts at index 0. PosterDownloader adds downloaded posters this
     * way, so the newest come first.
     */
    public void addPosterFirst(TPhotoComposeInfo poster) {

        if (poster == null) {
            return;
        }

        if (containsPosterId(poster.resId)) {
            return;
        }

        synchronized (posters) {
            posters.add(0, poster);
            saveArchive(new ArrayList<>(posters));
        }

    }

    /**
     * Each call starts a new ArchiveTask. The class lock covers only its creation and start; the
     * cache write itself is serialized by archiveLock.
     */
    public void saveArchive(List<TPhotoComposeInfo> subPosters) {

        synchronized (ArchiveTask.class) {
            ArchiveTask asynctask = new ArchiveTask(subPosters);
            asynctask.execute();
        }

    }

    /**
     * Empties the in-memory list and overwrites the archive key. storyCollections is left as it
     * is.
     */
    public void clearArchive() {

        if (posters != null) {
            posters.clear();
            cache.put(ARCHIVE_KEY, "", new CacheCallback());
        }

    }

    public List<TPhotoComposeInfo> getPosters() {
        return posters;
    }

    private class ArchiveTask extends BaseAsyncTask<Void, Void, Void> {

        private List<TPhotoComposeInfo> posters;

        public ArchiveTask(List<TPhotoComposeInfo> posters) {
            this.posters = posters;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // A null or empty snapshot writes nothing, so the stored archive is never emptied
            // through this task.
            if (posters != null && posters.size() > 0) {

                LogUtil.logWithTag(TAG, " AsyncArchiveTask archive begin size:" + posters.size());

                try {
                    Gson archiver = new com.google.gson.Gson();
                    // Serializes before taking the semaphore, so only the cache write is held
                    // under the lock.
                    String json = archiver.toJson(posters);
                    archiveLock.acquire();
                    try {
                        cache.put(ARCHIVE_KEY, json, new CacheCallback());
                    } catch (Exception exception) {
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                    // Placed after the inner catch, so a failing put still frees the semaphore for
                    // the next task.
                    archiveLock.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            LogUtil.logWithTag(TAG, "AsyncArchiveTask  archive end");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded. The stream is closed in finally
     * on every path once it is opened.
     */
    public Bitmap loadBitmap(String bitmapPath) {

        Bitmap bitmap = null;
        File file = new File(bitmapPath);
        BufferedInputStream inputStream = null;
        try {
            if (file.exists()) {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                }
            }
        }

        return bitmap;
    }

    public CacheStore getCache() {
        return cache;
    }

    /**
     * Returns the first poster with a matching resId, or null when none matches.
     */
    public TPhotoComposeInfo findPosterById(int resId) {

        if (posters.size() > 0) {
            for (int i = 0; i < posters.size(); i++) {
                if (posters.get(i).resId == resId) {
                    return posters.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Collects, in list order, the posters whose mask array has exactly maskCount entries; posters
     * with a null array are skipped.
     */
    public ArrayList<TPhotoComposeInfo> findPostersByMaskCount(int maskCount) {

        ArrayList<TPhotoComposeInfo> result = new ArrayList<>();

        if (posters != null) {

            for (int i = 0; i < posters.size(); i++) {
                TPhotoComposeInfo info = posters.get(i);
                List<TPhotoMaskInfo> photoMaskInfoArray = info.photoMaskInfoArray;
                if (photoMaskInfoArray != null && photoMaskInfoArray.size() == maskCount) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    public TPhotoComposeInfo randomPosterByMaskCount(int maskCount) {

        ArrayList<TPhotoComposeInfo> posters = findPostersByMaskCount(maskCount);
        if (posters.size() > 0) {
            // Math.random() is in [0,1), so the floor falls in 0..size-1; with 3 matches, 0.7
            // gives index 2.
            int index = (int) (Math.random() * posters.size());
            return posters.get(index);
        }

        return null;
    }

    /**
     * True only when the argument is non-empty and every resId in it is stored; a null or empty
     * argument gives false.
     */
    public boolean containsAll(List<TPhotoComposeInfo> posters) {

        if (posters != null && !posters.isEmpty()) {
            for (int i = 0; i < posters.size(); i++) {
                TPhotoComposeInfo posterInfo = posters.get(i);
                if (!containsPosterId(posterInfo.resId)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean containsPosterId(int posterId) {

        if (posters == null) {
            return false;
        }

        for (int i = 0; i < posters.size(); i++) {
            if (posters.get(i).resId == posterId) {
                return true;
            }
        }

        return false;
    }

}
