/*
 * A process-wide registry of downloaded stickers keyed by resId, plus a newest-first list of
 * recently used ids. Both are read once from SharedPreferences in the constructor. Each change
 * rewrites the whole list as Gson JSON and applies it asynchronously. All access is synchronized
 * on the single instance.
 */
package com.velritia.collage.stickers.helpr;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stickers on the device and the recently used ones, kept in the preferences "stickers".
 */
public class StickerHelper {
    private static StickerHelper instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * Insertion ordered: re-saving an existing resId replaces its value but keeps its place in the
     * saved list.
     */
    private final Map<Integer, StickerInfo> stickers = new LinkedHashMap<>();
    /**
     * Newest first, with each id at most once; it may hold ids with no registered sticker, which
     * getRecentCategory skips.
     */
    private final List<Integer> recentIds;

    public static synchronized StickerHelper getInstance() {
        if (instance == null) {
            instance = new StickerHelper();
        }
        return instance;
    }

    private StickerHelper() {
        // Mode 0 is MODE_PRIVATE.
        prefs = App.getAppContext().getSharedPreferences("stickers", 0);
        List<StickerInfo> saved = gson.fromJson(prefs.getString("saved", "[]"), new TypeToken<List<StickerInfo>>() {
        }.getType());
        for (StickerInfo info : saved) {
            // With duplicate resIds in the saved JSON, the later entry wins.
            stickers.put(info.resId, info);
        }
        recentIds = gson.fromJson(prefs.getString("recent", "[]"), new TypeToken<List<Integer>>() {
        }.getType());
    }

    public synchronized StickerInfo findStickerByResId(int resId) {
        return stickers.get(resId);
    }

    /** True when the sticker is registered and its picture file is still on the device. */
    public synchronized boolean isStickerExists(int resId) {
        StickerInfo info = stickers.get(resId);
        return info != null && info.src != null && new File(info.src).isFile();
    }

    public synchronized void saveStickerInfo(StickerInfo info) {
        stickers.put(info.resId, info);
        // The whole map is serialized on every save, not just the new entry.
        prefs.edit().putString("saved", gson.toJson(new ArrayList<>(stickers.values()))).apply();
    }

    public synchronized void addRecentSticker(int resId) {
        // remove(Integer) removes by value, not by index, so an id already present moves to the
        // front instead of appearing twice. For example, [5,3,7] with 3 added becomes [3,5,7].
        recentIds.remove(Integer.valueOf(resId));
        recentIds.add(0, resId);
        prefs.edit().putString("recent", gson.toJson(recentIds)).apply();
    }

    /** A new category (listId 0) of the recently used stickers, newest first. */
    public synchronized StickerCategoryInfo getRecentCategory() {
        // listId keeps its default, and only the English name is set.
        StickerCategoryInfo category = new StickerCategoryInfo();
        category.listNameEN = "Recent";
        category.listArray = new ArrayList<>();
        for (int id : recentIds) {
            if (stickers.containsKey(id)) {
                category.listArray.add(stickers.get(id));
            }
        }
        return category;
    }
}
