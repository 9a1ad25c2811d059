/*
 * Records which resource ids of six kinds (pattern, pip resource, filter, sticker, font, poster)
 * are unlocked, each kind as one string persisted in a CacheStore named AdUnlockManager. The
 * constructor loads the six strings; each add method appends the id wrapped in commas and writes
 * the whole string back, and each has method searches for the wrapped id. The wrapping makes
 * matches exact: after adding 15 the string is ",15,", which contains ",15," but not ",5,".
 */
package com.velritia.collage.helpr;

import android.text.TextUtils;

import com.velritia.collage.App;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.cache.CacheStore;

import java.util.Locale;

import codec.CacheCallback;

public class FilterUnlocker {

    private static FilterUnlocker instance;

    /**
     * Store the six strings are read from and written to, under the keys below.
     */
    private CacheStore prefCache;

    private static final String patternUnlockKey = "key_pattern_ad_unlock";
    private static final String pipResUnlockKey = "key_pipres_ad_unlock";
    private static final String filterUnlockKey = "key_filter_ad_unlock";
    private static final String stickerUnlockKey = "key_sticker_ad_unlock";
    private static final String fontUnlockKey = "key_font_ad_unlock";
    private static final String posterUnlockKey = "key_poster_ad_unlock";

    /**
     * In-memory copies, one per kind. They start empty and can become null if the store returns
     * null; the add and has methods handle that.
     */
    private String patternIds = "";
    private String pipResIds = "";
    private String filterIds = "";
    private String stickerIds = "";
    private String fontIds = "";
    private String posterIds = "";

    public static FilterUnlocker getInstance() {
        if (instance == null) {
            synchronized (FilterUnlocker.class) {
                if (instance == null) {
                    instance = new FilterUnlocker();
                }
            }
        }
        return instance;
    }

    /**
     * If any read throws, that field and every field read after it stay empty.
     */
    public FilterUnlocker() {

        prefCache = new CacheStore(App.getAppContext(), "AdUnlockManager");

        try {
            patternIds = (String) prefCache.get(patternUnlockKey, new CacheCallback());
            pipResIds = (String) prefCache.get(pipResUnlockKey, new CacheCallback());
            filterIds = (String) prefCache.get(filterUnlockKey, new CacheCallback());
            stickerIds = (String) prefCache.get(stickerUnlockKey, new CacheCallback());
            fontIds = (String) prefCache.get(fontUnlockKey, new CacheCallback());
            posterIds = (String) prefCache.get(posterUnlockKey, new CacheCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adding an id already present changes nothing and writes nothing. Adding 3 then 12 gives
     * ",3,,12,", and a negative id is stored as ",-4,".
     */
    public void addPatternAdId(int id) {
        String idStr = String.format(Locale.US, ",%d,", id);
        if (patternIds == null) {
            patternIds = "";
        }
        if (!patternIds.contains(idStr)) {
            patternIds += idStr;
            prefCache.put(patternUnlockKey, patternIds, new CacheCallback());
            LogUtil.log("addPatternAdId config = " + patternIds);
        }
    }


    /**
     * Same scheme as addPatternAdId, under key_pipres_ad_unlock.
     */
    public void addPipResAdId(int id) {
        String idStr = String.format(Locale.US, ",%d,", id);
        if (pipResIds == null) {
            pipResIds = "";
        }
        if (!pipResIds.contains(idStr)) {
            pipResIds += idStr;
            prefCache.put(pipResUnlockKey, pipResIds, new CacheCallback());
            LogUtil.log("addPipResAdId config = " + pipResIds);
        }
    }

    /**
     * Same scheme as addPatternAdId, under key_filter_ad_unlock.
     */
    public void addFilterResAdId(int id) {
        String idStr = String.format(Locale.US, ",%d,", id);
        if (filterIds == null) {
            filterIds = "";
        }
        if (!filterIds.contains(idStr)) {
            filterIds += idStr;
            prefCache.put(filterUnlockKey, filterIds, new CacheCallback());
            LogUtil.log("addFilterResAdId config = " + filterIds);
        }
    }

    /**
     * Same scheme as addPatternAdId, under key_sticker_ad_unlock.
     */
    public void addStickerResAdId(int id) {
        String idStr = String.format(Locale.US, ",%d,", id);
        if (stickerIds == null) {
            stickerIds = "";
        }
        if (!stickerIds.contains(idStr)) {
            stickerIds += idStr;
            prefCache.put(stickerUnlockKey, stickerIds, new CacheCallback());
            LogUtil.log("addStickerResAdId config = " + stickerIds);
        }
    }

    /**
     * Same scheme as addPatternAdId, under key_poster_ad_unlock.
     */
    public void addPosterResAdId(int id) {
        String idStr = String.format(Locale.US, ",%d,", id);
        if (posterIds == null) {
            posterIds = "";
        }
        if (!posterIds.contains(idStr)) {
            posterIds += idStr;
            prefCache.put(posterUnlockKey, posterIds, new CacheCallback());
            LogUtil.log("addPosterResAdId config = " + posterIds);
        }
    }

    /**
     * Same scheme as addPatternAdId, under key_font_ad_unlock.
     */
    public void addFontResAdId(int id) {
        String idStr = String.format(Locale.US, ",%d,", id);
        if (fontIds == null) {
            fontIds = "";
        }
        if (!fontIds.contains(idStr)) {
            fontIds += idStr;
            prefCache.put(fontUnlockKey, fontIds, new CacheCallback());
            LogUtil.log("addFontResAdId config = " + fontIds);
        }
    }

    /**
     * A null or empty string means nothing is unlocked, so false is returned without searching.
     */
    public boolean hasPatternUnlock(int id) {
        boolean result = false;
        if (!TextUtils.isEmpty(patternIds)) {
            String idStr = String.format(Locale.US, ",%d,", id);
            result = patternIds.contains(idStr);
        }
        return result;
    }

    /**
     * Same lookup as hasPatternUnlock, over the pip resource ids.
     */
    public boolean hasPipResUnlock(int id) {
        boolean result = false;
        if (!TextUtils.isEmpty(pipResIds)) {
            String idStr = String.format(Locale.US, ",%d,", id);
            result = pipResIds.contains(idStr);
        }
        return result;
    }

    /**
     * Same lookup as hasPatternUnlock, over the filter ids.
     */
    public boolean hasFilterUnlock(int id) {
        boolean result = false;
        if (!TextUtils.isEmpty(filterIds)) {
            String idStr = String.format(Locale.US, ",%d,", id);
            result = filterIds.contains(idStr);
        }
        return result;
    }

    /**
     * Same lookup as hasPatternUnlock, over the sticker ids.
     */
    public boolean hasStickerUnlock(int id) {
        boolean result = false;
        if (!TextUtils.isEmpty(stickerIds)) {
            String idStr = String.format(Locale.US, ",%d,", id);
            result = stickerIds.contains(idStr);
        }
        return result;
    }

    /**
     * Same lookup as hasPatternUnlock, over the poster ids.
     */
    public boolean hasPosterUnlock(int id) {
        boolean result = false;
        if (!TextUtils.isEmpty(posterIds)) {
            String idStr = String.format(Locale.US, ",%d,", id);
            result = posterIds.contains(idStr);
        }
        return result;
    }

    /**
     * Same lookup as hasPatternUnlock, over the font ids.
     */
    public boolean hasFontUnlock(int id) {
        boolean result = false;
        if (!TextUtils.isEmpty(fontIds)) {
            String idStr = String.format(Locale.US, ",%d,", id);
            result = fontIds.contains(idStr);
        }
        return result;
    }

}
