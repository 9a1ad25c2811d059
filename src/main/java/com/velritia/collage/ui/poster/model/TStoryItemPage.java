/*
 * Describes one page of a story: the result of cloning its compose info, the sticker and text
 * sticker layouts, and a list that maps slot indices to image URLs. addPhotoIndex replaces the URL
 * of an index already in the list instead of adding a second entry for it. The Parcel form writes
 * the compose info and then the three lists, and the Parcel constructor reads them back in the
 * same order. toJSON turns the same fields into a JSON string with Gson.
 */
package com.velritia.collage.ui.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.velritia.collage.ui.custom.text.TextStickerLayoutInfo;

import java.util.ArrayList;
import java.util.List;

public class TStoryItemPage implements Parcelable {
    public TPhotoComposeInfo composeInfo;
    public List<TStickerLayoutInfo> stickers = new ArrayList<>();
    public List<TextStickerLayoutInfo> textStickers = new ArrayList<>(); // 文字
    public List<PhotoIndex> imageUriList = new ArrayList<>();

    public TStoryItemPage(TPhotoComposeInfo info) {
        // Stores the result of info.clone() rather than info itself, with a cast because clone
        // returns Object; a null info throws a NullPointerException here.
        composeInfo = (TPhotoComposeInfo) info.clone();
    }

    /**
     * Example: with [(0,"a")], addPhotoIndex(0,"b") changes that entry to (0,"b"), while
     * addPhotoIndex(2,"c") appends (2,"c").
     */
    public void addPhotoIndex(int iindex, String imageURL) {
        // The field is public and can be set to null, so the list is recreated before use.
        if (imageUriList == null) {
            imageUriList = new ArrayList<>();
        }
        boolean hasIt = false;
        for (int iu = 0; iu < imageUriList.size(); iu++) {
            if (imageUriList.get(iu).iindex == iindex) {
                imageUriList.get(iu).imageUrl = imageURL;
                hasIt = true;
                break;
            }
        }
        if (!hasIt) {
            imageUriList.add(new PhotoIndex(iindex, imageURL));
        }

    }

    /**
     * Removes only the first entry with this index, and an unknown index changes nothing; the
     * break stops the loop right after remove shifts the later entries down.
     */
    public void removeByPhotoIndex(int iindex) {
        if (imageUriList == null) {
            return;
        }
        for (int iu = 0; iu < imageUriList.size(); iu++) {
            if (imageUriList.get(iu).iindex == iindex) {
                imageUriList.remove(iu);
                break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.composeInfo, flags);
        dest.writeTypedList(this.stickers);
        dest.writeTypedList(this.textStickers);
        dest.writeTypedList(this.imageUriList);
    }

    protected TStoryItemPage(Parcel in) {
        this.composeInfo = in.readParcelable(TPhotoComposeInfo.class.getClassLoader());
        // createTypedArrayList gives null when a null list was written, so these lists can come
        // back null.
        this.stickers = in.createTypedArrayList(TStickerLayoutInfo.CREATOR);
        this.textStickers = in.createTypedArrayList(TextStickerLayoutInfo.CREATOR);
        this.imageUriList = in.createTypedArrayList(PhotoIndex.CREATOR);
    }

    public static final Creator<TStoryItemPage> CREATOR = new Creator<TStoryItemPage>() {
        @Override
        public TStoryItemPage createFromParcel(Parcel source) {
            return new TStoryItemPage(source);
        }

        @Override
        public TStoryItemPage[] newArray(int size) {
            return new TStoryItemPage[size];
        }
    };

    /**
     * Gson reads the fields by reflection, including the nested compose info and sticker lists.
     */
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
