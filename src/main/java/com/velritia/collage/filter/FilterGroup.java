/*
 * A filter group with display fields, a list of FilterInfo entries and a source type that decides
 * where its cover image is read from. Network groups read images from FilterManager's cache under
 * "folder/image"; other groups read them from app assets.
 */
package com.velritia.collage.filter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.photoselector.util.ScreenUtil;

import java.util.ArrayList;

import codec.BitmapCallback;

public class FilterGroup {
    public boolean needRate;
    public boolean needAd;
    public boolean isNew;
    public boolean hidden;
    public boolean isRecommended;
    public boolean isLocked;
    public int sortOrder = 0;
    public String downloadUrl;
    public int selectedIndex = -1;
    public String coverPath;
    public String folderName;

    public String subtitle;
    public String groupName;
    public String title;
    public String extra;
    public String bannerIcon;
    public String description;
    public String iconName;

    public String imageName;
    public String backgroundColor = "#000000";
    public int groupId;
    public EResType resType = EResType.ASSET;
    public ArrayList<FilterInfo> filterInfos = new ArrayList<>();


    /**
     * Hides a leading origin entry: [origin, A, B] gives a new list [A, B]. A list with zero or
     * one entry gives an empty list even when that entry is not origin. When the first entry is
     * not origin, the live list itself is returned, so changes to it change the group.
     */
    public ArrayList<FilterInfo> getFilters() {
        if(filterInfos == null || filterInfos.size() <= 1){
            return new ArrayList<>();
        }

        FilterInfo filterInfo = filterInfos.get(0);
        if(filterInfo.isOrigin()){
            return new ArrayList<>(filterInfos.subList(1,filterInfos.size()));
        }else {
            return filterInfos;
        }
    }


    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // Yields null for a network group with no folder, for a missing image name, or for a name
        // holding "http".
        if((resType == EResType.NETWORK && TextUtils.isEmpty(folderName)) || TextUtils.isEmpty(imageName) || imageName.contains("http")){
            return bitmap;
        }else{
            try {
                if (resType == EResType.NETWORK) {
                    String key = folderName + "/" + imageName;
                    bitmap = (Bitmap) FilterManager.getInstance().getCache().get(key, new BitmapCallback());
                } else {
                    bitmap = ScreenUtil.getBitmapFromAsset(App.getInstance().getApplicationContext(), imageName);
                }
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException when the group has fewer than two filters.
     */
    public FilterInfo getSecondFilter() {
        return filterInfos.get(1);
    }

    /**
     * The two ids handled by FilterInfo.getGlitchProgram.
     */
    public boolean isGlitchGroup() {
        return groupId == 109 || groupId == 110;
    }
}
