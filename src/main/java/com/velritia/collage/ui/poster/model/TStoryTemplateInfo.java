/*
 * Holds a story as an ordered list of pages, together with its creation time, display name, cover
 * URI and a flag that records whether the name was set by hand. getNewInfo stamps the current time
 * and builds a default name from it. It appends the next story index from StorySavedInfoManager
 * when that index is nonzero. addPage skips null pages and creates the list when it is missing.
 */
package com.velritia.collage.ui.poster.model;

import com.velritia.collage.ui.poster.StorySavedInfoManager;
import com.velritia.collage.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class TStoryTemplateInfo {
    private List<TStoryItemPage> storyPages;
    private long createTime;
    private String storyName;
    private boolean isCustomNamed;
    private String storyCover;


    public TStoryTemplateInfo() {
        storyPages = new ArrayList<>();
    }


    public static TStoryTemplateInfo getNewInfo() {
        long curTime = System.currentTimeMillis();
        int nextIndex = StorySavedInfoManager.getInstance().findNextStoryIndex(curTime);
        TStoryTemplateInfo storyInfo = new TStoryTemplateInfo();
        storyInfo.createTime = curTime;
        // Example: nextIndex 0 gives the formatted time alone, while nextIndex 2 gives the
        // formatted time followed by " 2".
        storyInfo.storyName = TimeUtils.formatTime(curTime) + (nextIndex==0?"":" "+nextIndex);
        return storyInfo;
    }

    public void addPage(TStoryItemPage page) {
        if (page == null) {
            return;
        }
        if (storyPages == null) {
            storyPages = new ArrayList<>();
        }
        storyPages.add(page);
    }

    public int getCount() {
        if (storyPages != null) {
            return storyPages.size();
        }
        return 0;
    }

    public String getCoverImageUri() {
        return storyCover;
    }

    public long getCreateTime() {
        return createTime;
    }

    public TStoryItemPage getLastPage() {
        if (storyPages != null && storyPages.size() > 0) {
            return storyPages.get(storyPages.size() - 1);
        } else {
            return null;
        }
    }

    public TStoryItemPage getPage(int index) {
        // An index at or past the end returns null instead of throwing.
        if (storyPages.size() > index) {
            return storyPages.get(index);
        }
        return null;
    }

    public String getStoryName() {
        // A story made with the no-argument constructor has no name, so its formatted creation
        // time is shown instead.
        if (storyName == null) {
            return TimeUtils.formatTime(createTime);
        } else {
            return storyName;
        }
    }

    public List<TStoryItemPage> getStoryPages() {
        return storyPages;
    }

    public boolean isCustomNamedStory() {
        return isCustomNamed;
    }

    public void setStoryCover(String coverURI) {
        storyCover = coverURI;
    }

    /**
     * Any name set through this method marks the story as custom named; getNewInfo writes the
     * field directly, so the flag stays false there.
     */
    public void setStoryName(String name) {
        storyName = name;
        isCustomNamed = true;
    }

    /**
     * Keeps the caller's list reference, so later addPage calls change that same list.
     */
    public void setStoryPages(List<TStoryItemPage> storyPages) {
        this.storyPages = storyPages;
    }
}
