/*
 * Holds one sticker category's data in public fields and turns part of it into JSON. The getters
 * return the English name and the icon, and toJSONObj writes the id, the English name and the
 * stickers' resource ids.
 */
package com.velritia.collage.stickers.info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 贴纸的类别信息
 */

public class StickerCategoryInfo {
    public int listId;
    public String listIcon;
    public String listNameEN; //type display name
    public String listNameZH;
    public String listNameCN;
    public List<StickerInfo> listArray;
    public List<Integer> recommendListIds;
    public boolean isHot;
    public boolean needReviewing;
    public boolean isVip;
    public int typeId;

    /**
     * Returns only listNameEN; the ZH and CN name fields are never consulted here.
     */
    public String getDisplayName() {
        return listNameEN ;
    }

    public String getListIcon() {
        return listIcon;
    }

    /**
     * Returns null instead of a partial object if any put throws.
     */
    public JSONObject toJSONObj() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("listId", listId);
            jsonObject.put("listNameEN", listNameEN);
            // A null listArray leaves the "listArray" key out entirely.
            if (this.listArray != null) {
                List<String> array = new ArrayList();
                for (StickerInfo info : this.listArray) {
                    // Each resId is stored as text, so 12 becomes "12".
                    array.add(String.valueOf(info.resId));
                }
                jsonObject.put("listArray", array);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

}
