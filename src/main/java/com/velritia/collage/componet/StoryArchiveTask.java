/*
 * Serializes a list to JSON with Gson on a background task and stores it in a CacheStore under a
 * key. The caller must set the cache and the key before the task runs. A single static semaphore
 * is shared by every instance, so tasks running at once write to the cache one at a time.
 */
package com.velritia.collage.componet;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.cache.CacheStore;
import com.velritia.photoselector.util.BaseAsyncTask;

import java.util.List;
import java.util.concurrent.Semaphore;

import codec.CacheCallback;

public class StoryArchiveTask extends BaseAsyncTask<Void, Void,Void> {
    private final static String TAG = "AsyncArchiveTask";
    /**
     * One permit, static, so writes from every task queue on it, even when their keys differ.
     */
    private static Semaphore archiveLock = new Semaphore(1);

    public String getArchiveKey() {
        return archiveKey;
    }

    private String archiveKey;
    private CacheStore cache;
    private List items;

    public StoryArchiveTask(List items){
        this.items = items;
    }

    public void setArchiveKey(String archiveKey) {
        this.archiveKey = archiveKey;
    }

    public CacheStore getCache() {
        return cache;
    }

    public void setCache(CacheStore cache) {
        this.cache = cache;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Nothing is saved without both a cache and a key or with a null list; an empty list is
        // saved, so deleting the last story sticks.
        if(cache == null || TextUtils.isEmpty(archiveKey))
            return null;

        if (items != null) {
            //archive begin
            LogUtil.logWithTag(TAG, " archive begin size:"+items.size());
            // Allows NaN and infinite float or double fields to be written; without it Gson throws
            // on them and nothing is stored.
            GsonBuilder builder = new GsonBuilder().serializeSpecialFloatingPointValues();
            Gson gson = builder.create();
            String json = gson.toJson(items);
            try {
                archiveLock.acquire();
                // Failures in put are reported to Crashlytics and caught here, so the release
                // below still runs; a permit left held would block every later archive.
                try {
                    cache.put(archiveKey, json, new CacheCallback());
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                archiveLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logged even when the list is null and nothing was saved.
        LogUtil.logWithTag(TAG, "AsyncArchiveTask  archive end");
        return  null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);
    }
}
