/*
 * Turns JSON text into lists of resource groups for base, pattern, photo-compose and sticker
 * resources. Each parser returns null for empty text, and also when parsing throws; the exception
 * is printed and swallowed, so callers must check for null. The pattern and sticker parsers then
 * fill in storage URLs on each item after Gson has built the list, writing straight into the
 * returned item objects.
 */
package com.velritia.collage.helpr;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.model.BaseJson;
import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.GroupBaseInfo;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class GroupInfoParser {
    private static GroupInfoParser instance;

    public static GroupInfoParser getInstance() {
        if (instance == null) {
            synchronized (GroupInfoParser.class) {
                if (instance == null) {
                    instance = new GroupInfoParser();
                }
            }
        }
        return instance;
    }

    public static List<GroupBaseInfo> parseBaseGroups(String gsonString) {
        List<GroupBaseInfo> baseGroupList = null;
        try {
            if (!TextUtils.isEmpty(gsonString)) {
                // BaseJson builds plain GroupBaseInfo groups, so the item type is not bound as it
                // is in the TypeToken parsers below.
                baseGroupList = BaseJson.get().toList(gsonString, GroupBaseInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseGroupList;
    }

    public static List<GroupBaseInfo<? extends BaseResInfo>> parsePatternGroups(String gsonString) {
        List<GroupBaseInfo<? extends BaseResInfo>> groupPatternList = null;
        try {
            if (!TextUtils.isEmpty(gsonString)) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // PatternInfo items instead of generic maps.
                Type collectionType = new TypeToken<List<GroupBaseInfo<PatternInfo>>>() {
                }.getType();
                groupPatternList = gson.fromJson(gsonString, collectionType);
                if (groupPatternList != null) {
                    for (GroupBaseInfo patternInfos : groupPatternList) {
                        // The items list is cast to its base type. A group whose items is null
                        // throws here, and because the list was already assigned, the catch still
                        // returns it with only the earlier groups rewritten.
                        for (BaseResInfo patternInfo : (List<BaseResInfo>) patternInfos.items) {
                            if (!TextUtils.isEmpty(patternInfo.icon)) {
                                // Only items that have an icon get a preview URL, built from the
                                // group id and the icon name. The doubled percent signs print a
                                // literal %2F between path parts; for example, group 3 and icon
                                // a.png give pattern%2Fsmall_icons%2F3%2Fa.png.
                                patternInfo.previewUrl = String.format("https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET.appspot.com/o/pattern%%2Fsmall_icons%%2F%s%%2F%s?alt=media", patternInfos.groupId, patternInfo.icon);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupPatternList;
    }

    public static List<GroupBaseInfo<? extends BaseResInfo>> parseTPhotoComposeGroups(String gsonString) {
        List<GroupBaseInfo<? extends BaseResInfo>> groupPatternList = null;
        try {
            if (!TextUtils.isEmpty(gsonString)) {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<List<GroupBaseInfo<TPhotoComposeInfo>>>() {
                }.getType();
                groupPatternList = gson.fromJson(gsonString, collectionType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupPatternList;
    }

    public static List<GroupBaseInfo<? extends BaseResInfo>> parseStickerGroups(String gsonString) {
        List<GroupBaseInfo<? extends BaseResInfo>> stickerGroupList = null;
        try {
            if (!TextUtils.isEmpty(gsonString)) {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<List<GroupBaseInfo<StickerInfo>>>() {
                }.getType();
                stickerGroupList = gson.fromJson(gsonString, collectionType);
                if (stickerGroupList != null) {
                    for (GroupBaseInfo groupBase : stickerGroupList) {
                        for (BaseResInfo stickerInfo : (List<BaseResInfo>) groupBase.items) {
                            if (TextUtils.isEmpty(stickerInfo.icon)) {
                                // Only items without an icon get one, built from resId; items that
                                // already have an icon keep it. Locale.US keeps the digits ASCII,
                                // and %2F is passed as an argument, so it needs no escaping. For
                                // example, resId 12 gives stickers%2F12_icon.png.
                                stickerInfo.icon = String.format(Locale.US, "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET.appspot.com/o/stickers%s%d_icon.png?alt=media", "%2F", stickerInfo.resId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stickerGroupList;
    }
}
