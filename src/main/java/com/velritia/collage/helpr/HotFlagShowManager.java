/*
 * Remembers which ids have been recorded for each of six resource categories (pattern, PIP,
 * filter, sticker, font, poster) and persists each set in a CacheStore so it survives restarts.
 * Each category is one string of tokens. An add method appends a token and writes the whole string
 * back under that category's key; an is method tests membership with a substring search. Values
 * are read from the cache only in the constructor; after that, each write updates the in-memory
 * string and the cache together.
 */
package com.velritia.collage.helpr;

import android.text.TextUtils;

import com.velritia.collage.App;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.cache.CacheStore;

import java.util.Locale;

import codec.CacheCallback;

public class HotFlagShowManager {

    private static HotFlagShowManager instance;
    // each list holds its ids as concatenated ",id," tokens
    private String patternAdIds = "";
    private String pipResAdIds = "";
    private String filterResAdIds = "";
    private String stickerResAdIds = "";
    private String fontResAdIds = "";
    private String posterResAdIds = "";
    private static final String KEY_PATTERN_NEW_FLAG = "key_pattern_new_flag_show";
    private static final String KEY_PIPRES_NEW_FLAG = "key_pipres_new_flag_show";
    private static final String KEY_FILTER_NEW_FLAG = "key_filter_new_flag_show";
    private static final String KEY_STICKER_NEW_FLAG = "key_sticker_new_flag_show";
    private static final String KEY_FONT_NEW_FLAG = "key_font_new_flag_show";
    private static final String KEY_POSTER_NEW_FLAG = "key_poster_new_flag_show";

    /**
     * One named store, opened with the application context when the instance is created, holds all
     * six keys.
     */
    private CacheStore cache = new CacheStore(App.getAppContext(), "HotFlagShowManager");

    public HotFlagShowManager() {
        try {
            // If a read yields null, the field becomes null, and both the add and the is methods
            // tolerate that. If any read throws, the remaining fields keep their empty defaults.
            patternAdIds = (String) cache.get(KEY_PATTERN_NEW_FLAG, new CacheCallback());
            pipResAdIds = (String) cache.get(KEY_PIPRES_NEW_FLAG, new CacheCallback());
            filterResAdIds = (String) cache.get(KEY_FILTER_NEW_FLAG, new CacheCallback());
            stickerResAdIds = (String) cache.get(KEY_STICKER_NEW_FLAG, new CacheCallback());
            fontResAdIds = (String) cache.get(KEY_FONT_NEW_FLAG, new CacheCallback());
            posterResAdIds = (String) cache.get(KEY_POSTER_NEW_FLAG, new CacheCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HotFlagShowManager getInstance() {
        if (instance == null) {
            synchronized (HotFlagShowManager.class) {
                if (instance == null) {
                    instance = new HotFlagShowManager();
                }
            }
        }
        return instance;
    }

    public void addFilterResAdId(int adId) {
        // The surrounding commas make the match exact, so ",7," is not found inside ",17,". For
        // example, adding 7 and then 17 gives ",7,,17,". Locale.US keeps the digits ASCII.
        String key = String.format(Locale.US, ",%d,", adId);
        // A null left by the constructor is reset first, so the append below cannot produce the
        // text "null".
        if (filterResAdIds == null) {
            filterResAdIds = "";
        }
        // Duplicates are skipped, which also avoids rewriting the cache.
        if (!filterResAdIds.contains(key)) {
            filterResAdIds += key;
            // The full string is stored each time, so the cached value always holds every id added
            // so far.
            cache.put(KEY_FILTER_NEW_FLAG, filterResAdIds, new CacheCallback());
            LogUtil.log("addFilterResAdId config = " + filterResAdIds);
        }
    }

    public void addFontResAdId(int adId) {
        String key = String.format(Locale.US, ",%d,", adId);
        if (fontResAdIds == null) {
            fontResAdIds = "";
        }
        if (!fontResAdIds.contains(key)) {
            fontResAdIds += key;
            cache.put(KEY_FONT_NEW_FLAG, fontResAdIds, new CacheCallback());
            LogUtil.log("addFontResAdId config = " + fontResAdIds);
        }
    }

    /**
     * Follows the same token, null-reset and write-on-change steps as addFilterResAdId, under the
     * pattern key.
     */
    public void addPatternAdId(int adId) {
        String key = String.format(Locale.US, ",%d,", adId);
        if (patternAdIds == null) {
            patternAdIds = "";
        }
        if (!patternAdIds.contains(key)) {
            patternAdIds += key;
            cache.put(KEY_PATTERN_NEW_FLAG, patternAdIds, new CacheCallback());
            LogUtil.log("addPatternAdId config = " + patternAdIds);
        }
    }

    public void addPipResAdId(int adId) {
        String key = String.format(Locale.US, ",%d,", adId);
        if (pipResAdIds == null) {
            pipResAdIds = "";
        }
        if (!pipResAdIds.contains(key)) {
            pipResAdIds += key;
            cache.put(KEY_PIPRES_NEW_FLAG, pipResAdIds, new CacheCallback());
            LogUtil.log("addPipResAdId config = " + pipResAdIds);
        }
    }

    public void addPosterResAdId(int adId) {
        String key = String.format(Locale.US, ",%d,", adId);
        if (posterResAdIds == null) {
            posterResAdIds = "";
        }
        if (!posterResAdIds.contains(key)) {
            posterResAdIds += key;
            cache.put(KEY_POSTER_NEW_FLAG, posterResAdIds, new CacheCallback());
            LogUtil.log("addPosterResAdId config = " + posterResAdIds);
        }
    }

    public void addStickerResAdId(int adId) {
        String key = String.format(Locale.US, ",%d,", adId);
        if (stickerResAdIds == null) {
            stickerResAdIds = "";
        }
        if (!stickerResAdIds.contains(key)) {
            stickerResAdIds += key;
            cache.put(KEY_STICKER_NEW_FLAG, stickerResAdIds, new CacheCallback());
            LogUtil.log("addStickerResAdId config = " + stickerResAdIds);
        }
    }

    public boolean isFilterResAdId(int adId) {
        // isEmpty covers both null and "" before contains runs. An id is reported only after its
        // add call, made either in this run or in an earlier one restored from the cache.
        return !TextUtils.isEmpty(filterResAdIds) && filterResAdIds.contains(String.format(Locale.US, ",%d,", adId));
    }

    public boolean isFontResAdId(int adId) {
        return !TextUtils.isEmpty(fontResAdIds) && fontResAdIds.contains(String.format(Locale.US, ",%d,", adId));
    }

    public boolean isPatternResAdId(int adId) {
        return !TextUtils.isEmpty(patternAdIds) && patternAdIds.contains(String.format(Locale.US, ",%d,", adId));
    }

    public boolean isPipResAdId(int adId) {
        return !TextUtils.isEmpty(pipResAdIds) && pipResAdIds.contains(String.format(Locale.US, ",%d,", adId));
    }

    public boolean isPosterResAdId(int adId) {
        return !TextUtils.isEmpty(posterResAdIds) && posterResAdIds.contains(String.format(Locale.US, ",%d,", adId));
    }

    public boolean isStickerResAdId(int adId) {
        return !TextUtils.isEmpty(stickerResAdIds) && stickerResAdIds.contains(String.format(Locale.US, ",%d,", adId));
    }
}
