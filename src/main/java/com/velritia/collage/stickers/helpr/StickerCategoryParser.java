/*
 * Builds a StickerCategoryInfo from one JSON object, copying the category fields and turning every
 * id in listArray into a StickerInfo. An id already registered in StickerHelper reuses that
 * registered object. Any other id gets a new ONLINE placeholder whose icon and src are storage
 * paths, and which takes the category's vip flag.
 */
package com.velritia.collage.stickers.helpr;

import com.velritia.collage.model.EResType;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads one category of sticker_recommend.json (or the remote key json_recommend_stickers_array_instory).
 * listArray holds sticker ids; a sticker already on the device is taken from StickerHelper, any
 * other one points at its storage paths until it is downloaded.
 */
public class StickerCategoryParser {

    public static StickerCategoryInfo parseCategory(JSONObject obj) throws Exception {
        StickerCategoryInfo category = new StickerCategoryInfo();
        // getInt throws when listId is absent or unreadable, so the whole category fails. The
        // other fields use opt defaults instead: an empty string, false or 0, and null for
        // listIcon.
        category.listId = obj.getInt("listId");
        category.listIcon = obj.optString("listIcon", null);
        category.listNameEN = obj.optString("listNameEN");
        category.listNameZH = obj.optString("listNameZH");
        category.listNameCN = obj.optString("listNameCN");
        category.isHot = obj.optBoolean("isHot");
        category.needReviewing = obj.optBoolean("needReviewing");
        category.isVip = obj.optBoolean("isVip");
        category.typeId = obj.optInt("typeId");
        category.listArray = new ArrayList<>();
        JSONArray ids = obj.optJSONArray("listArray");
        // A missing listArray leaves the category with an empty list rather than null.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            int resId = ids.getInt(i);
            // The registered object itself is added, so later changes to it through the category
            // also change the helper's copy.
            StickerInfo info = StickerHelper.getInstance().findStickerByResId(resId);
            if (info == null) {
                info = new StickerInfo();
                info.resId = resId;
                info.icon = String.format(Locale.US, "stickers/%d_icon.png", resId);
                info.src = String.format(Locale.US, "stickers/%d_src.png", resId);
                // Only placeholders inherit the category's vip flag; registered stickers keep
                // their own.
                info.isVip = category.isVip;
                info.setResType(EResType.ONLINE);
            }
            category.listArray.add(info);
        }
        return category;
    }
}
