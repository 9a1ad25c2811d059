/*
 * Stores the user's saved story projects as a JSON list in a CacheStore under STORY_KEY and keeps
 * them newest-first in memory. A story is identified by its createTime. saveStory replaces a match
 * or inserts the story at the front, removeStory deletes the first match, and both hand a copy of
 * the list to a StoryArchiveTask for writing. findNextStoryIndex relies on the same ordering to
 * number a new story made on a given day.
 */
package com.velritia.collage.ui.poster;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.componet.StoryArchiveTask;
import com.velritia.collage.ui.poster.model.TStoryTemplateInfo;
import com.velritia.collage.util.TimeUtils;
import com.velritia.collage.util.cache.CacheStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import codec.CacheCallback;

public class StorySavedInfoManager {

    private static final String CACHE_NAME = "StorySavedInfoManager";
    private static final String STORY_KEY = "StorySavedInfo";

    /**
     * Never null after construction: the constructor fills in an empty list when loading gives
     * none.
     */
    private List<TStoryTemplateInfo> stories;

    private static StorySavedInfoManager instance;

    private CacheStore cache = new CacheStore(App.getAppContext(), CACHE_NAME);

    public static StorySavedInfoManager getInstance() {
        if (instance == null) {
            synchronized (StorySavedInfoManager.class) {
                if (instance == null) {
                    instance = new StorySavedInfoManager();
                }
            }
        }
        return instance;
    }

    public StorySavedInfoManager() {

        loadSavedStories();
        if (stories == null) {
            stories = new ArrayList<>();
        }

    }

    /**
     * Descending by createTime, so the newest story sorts first; equal times keep their relative
     * order because Collections.sort is stable.
     */
    private static int compareByCreateTime(TStoryTemplateInfo item1, TStoryTemplateInfo item2) {
        if (item1.getCreateTime() > item2.getCreateTime()) {
            return -1;
        } else if (item1.getCreateTime() < item2.getCreateTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    private void loadSavedStories() {

        Object cacheData = cache.get(STORY_KEY, new CacheCallback());

        if (cacheData == null) {
            return;
        }

        try {

            String txt = (String) cacheData;
            Gson archiver = new com.google.gson.Gson();
            try {
                // If parsing fails, stories stays null. The sort below then throws and is caught,
                // and the constructor supplies an empty list.
                stories = archiver.fromJson(txt, new TypeToken<List<TStoryTemplateInfo>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            //按时间从大到小排序
            Collections.sort(stories, (item1,item2) -> compareByCreateTime(item1,item2));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void saveStory(TStoryTemplateInfo story) {

        if (story == null) {
            return;
        }
        // The cover leaves the temp folder that PhotoStorage.clearTempFiles empties.
        if (story.getCoverImageUri() != null) {
            File cover = new File(story.getCoverImageUri());
            // Moves the cover into the app-private story_covers directory under the same file
            // name. The stored path changes only if the rename succeeds.
            File kept = new File(App.getAppContext().getDir("story_covers", 0), cover.getName());
            if (cover.renameTo(kept)) {
                story.setStoryCover(kept.getAbsolutePath());
            }
        }

        if (stories != null) {
            boolean isExist = false;
            TStoryTemplateInfo templateInfo;
            for (int i = 0; i < stories.size(); i++) {
                templateInfo = stories.get(i);
                // An equal createTime means the same story. Replacing it in place keeps its
                // position, while a new story goes to the front to keep newest-first order.
                if (story.getCreateTime() == templateInfo.getCreateTime()) {
                    stories.set(i, story);
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                stories.add(0, story);
            }

            archiveStories(stories);
        }

    }

    /**
     * Copies the list, so later edits do not reach the running task. The class lock covers only
     * the task's creation and start.
     */
    public void archiveStories(List stories) {
        synchronized (StoryArchiveTask.class) {
            StoryArchiveTask task = new StoryArchiveTask(stories == null ? null : new ArrayList<>(stories));
            task.setArchiveKey(STORY_KEY);
            task.setCache(cache);
            task.execute();
        }
    }

    public TStoryTemplateInfo findStoryByCreateTime(long createTime) {

        if (stories != null) {
            for (int i = 0; i < stories.size(); i++) {
                if (createTime == stories.get(i).getCreateTime()) {
                    return stories.get(i);
                }
            }
        }

        return null;
    }

    /**
     * storyList 必须按时间排序
     * 存在默认名称的作品，按data+" "+index 命名 从1开始
     */
    public int findNextStoryIndex(long story_time) {

        // Walks the newest-first list. The first same-day story with an automatic "date number"
        // name supplies its number, and the walk stops at the first story from another day, whose
        // position becomes a floor. Example: a same-day story named "<date> 3", a same-day
        // custom-named one, then an older day gives 3, then max(3, 2) = 3, and a result of 4. An
        // empty list skips the loop and returns 0.
        int index = -1;

        for (int i = 0; i < stories.size(); i++) {
            TStoryTemplateInfo tStoryTemplateInfo = stories.get(i);
            int dateDiff = TimeUtils.compareDays(story_time, tStoryTemplateInfo.getCreateTime());
            if (dateDiff != 0) {
                index = Math.max(index, i);
                break;
            }

            if (index == -1 && !tStoryTemplateInfo.isCustomNamedStory() && !TextUtils.isEmpty(tStoryTemplateInfo.getStoryName())) {
                if (tStoryTemplateInfo.getStoryName().matches("^(\\d{4}-\\d{2}-\\d{2}\\s\\d+)$")) {
                    // substring(11) skips the ten-character date and the space, leaving the
                    // trailing number.
                    index = Integer.parseInt(tStoryTemplateInfo.getStoryName().substring(11));
                }
            }

            // When every story is from the same day, the last position also serves as a floor.
            if (i == stories.size() - 1) {
                index = Math.max(index, i);
            }
        }

        index += 1;

        return index;
    }

    public List<TStoryTemplateInfo> getStories() {
        return stories;
    }

    /**
     * Removes the first story with an equal createTime. The list is archived again even when
     * nothing matched.
     */
    public void removeStory(TStoryTemplateInfo story) {

        if (story == null) {
            return;
        }

        if (stories != null) {
            TStoryTemplateInfo templateInfo;
            for (int i = 0; i < stories.size(); i++) {
                templateInfo = stories.get(i);
                if (story.getCreateTime() == templateInfo.getCreateTime()) {
                    stories.remove(i);
                    break;
                }
            }

            archiveStories(stories);
        }

    }

}
