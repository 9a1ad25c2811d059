/*
 * Models a poster template: background and foreground images or colors, a list of photo slots, a
 * list of decorations, fonts, and a canvas size that defaults to 1080 by 1920. The bitmap getters
 * build a path from the resource type and folder name, then decode it either from app assets or
 * from the poster download cache. clone builds new slot and decoration lists filled with
 * per-element clones. The static scale converts template coordinates to pixels for every instance
 * at once.
 */
package com.velritia.collage.ui.poster.model;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.EResType;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.util.BitmapDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Poster template. Parcel order: super fields, paths and colors, mask list, decorate list, font
 * list, flags, imageCount, width and height, isCustomBg and customBgResType.
 */
public class TPhotoComposeInfo extends BaseResInfo implements Parcelable, Cloneable {
    public String backgroundImagePath;
    public String backgroundColor;
    public String foregroundImagePath;
    public int foregroundColor;
    public List<TPhotoMaskInfo> photoMaskInfoArray;
    public List<TDecorateInfo> decorateInfoArray;
    public List<TextFontInfo> textFontInfoArray;
    public boolean isPip;
    public int imageCount;
    public boolean isUpdate;
    public boolean isOnline;
    public boolean isCustomBg;
    public EResType customBgResType;

    public float width = 1080;
    public float height = 1920;

    /**
     * Static, so setting it once changes what getScaledRect and getScaledValue return for every
     * template. At the default of 1, both return their input apart from rounding.
     */
    public static float scale = 1;

    public TPhotoComposeInfo() {
        super();
    }

    public TPhotoComposeInfo(BaseResInfo info) {
        super(info);
    }

    public static RectF getScaledRect(RectF rect) {
        // Each edge is rounded to the nearest whole number, unlike getScaledValue, which
        // truncates. With scale 0.5, a left edge of 101 becomes 50.5 and rounds to 51.
        RectF output = new RectF(Math.round(rect.left * scale), Math.round(rect.top * scale),
                Math.round(rect.right * scale), Math.round(rect.bottom * scale));
        return output;
    }

    public static int getScaledValue(float v) {
        // The cast drops the fraction toward zero, so 101 at scale 0.5 gives 50.
        return (int)(v * scale);
    }

    @Override
    public Object clone() {
        TPhotoComposeInfo o = null;
        try{
            // If cloning throws, the exception is printed and null is returned instead.
            o = (TPhotoComposeInfo)super.clone();
            // New lists are created even when the source list is null, so a successful clone
            // always has non-null, possibly empty, slot and decoration lists.
            o.photoMaskInfoArray = new ArrayList<>();
            if (this.photoMaskInfoArray != null) {
                for (int index = 0; index < this.photoMaskInfoArray.size(); index++) {
                    o.photoMaskInfoArray.add((TPhotoMaskInfo) this.photoMaskInfoArray.get(index).clone());
                }
            }

            o.decorateInfoArray = new ArrayList<>();
            if (this.decorateInfoArray != null) {
                for (int index = 0; index < this.decorateInfoArray.size(); index++) {
                    o.decorateInfoArray.add((TDecorateInfo) this.decorateInfoArray.get(index).clone());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getBackgroundBitmap() {
        Bitmap bitmap = null;
        // A custom background ignores folderName and resType. Asset paths are decoded exactly as
        // given, network paths are read from the background-grid cache root, and any other
        // customBgResType yields null.
        if (isCustomBg) {
            if (backgroundImagePath == null) return null;
            if (customBgResType == EResType.ASSET)
                bitmap = BitmapDecoder.decodeAsset(backgroundImagePath);
            else if (customBgResType == EResType.NETWORK) {
                String cacheDir = BackgroundGridsManager.getInstance().getFileCache().getRootPath();
                bitmap = BitmapDecoder.decodeFile(cacheDir + "/" + backgroundImagePath);
            }

            return bitmap;
        }
        try {
            if (resType == EResType.NETWORK) {
                // Only the part after the last slash is kept, so "bg/poster/back.png" becomes
                // "back.png" and is looked up under this template's folder in the poster cache.
                // With no slash, lastIndexOf returns -1 and the whole path is kept.
                String fileName = backgroundImagePath.substring(backgroundImagePath.lastIndexOf("/") + 1);
                String cacheDir = PosterInfoManager.getInstance().getCache().getRootPath();
                bitmap = BitmapDecoder.decodeFile(cacheDir + "/" + folderName + "/" + fileName);
            } else {
                bitmap = BitmapDecoder.decodeAsset(folderName + "/" + backgroundImagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public Bitmap getForegroundBitmap() {
        Bitmap bitmap = null;
        try {
            // Uses the same cache or asset lookup as the non-custom background, applied to
            // foregroundImagePath; there is no custom branch here.
            if (resType == EResType.NETWORK) {
                String fileName = foregroundImagePath.substring(foregroundImagePath.lastIndexOf("/") + 1);
                String cacheDir = PosterInfoManager.getInstance().getCache().getRootPath();
                bitmap = BitmapDecoder.decodeFile(cacheDir + "/" + folderName + "/" + fileName);
            } else {
                bitmap = BitmapDecoder.decodeAsset(folderName + "/" + foregroundImagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap bitmap = null;
        if (resType == EResType.NETWORK) {
            String fileName = icon.substring(icon.lastIndexOf("/") + 1);
            // A network icon needs a non-empty folder name; without one, nothing is decoded and
            // null comes back.
            if (folderName != null && folderName.length() > 0) {
                String cacheDir = PosterInfoManager.getInstance().getCache().getRootPath();
                bitmap = BitmapDecoder.decodeFile(cacheDir + "/" + folderName + "/" + fileName);
            }
        } else {
            String fileName = icon;
            // For assets, an empty folder name means the icon path is used as is, so "icon.png"
            // stays "icon.png" instead of becoming "/icon.png".
            if (!TextUtils.isEmpty(folderName)) fileName = folderName + "/" + icon;
            bitmap = BitmapDecoder.decodeAsset(fileName);
        }
        return bitmap;
    }

    @Override
    public boolean isShouldFirst() {
        if (bRetainFirst) {
            if (expiredTime <= 0) return false;
            // expiredTime is treated as seconds and multiplied by 1000 to compare with the current
            // time in milliseconds. The result is true only while bRetainFirst is set, expiredTime
            // is positive, and that moment has not yet passed.
            if (System.currentTimeMillis() <= expiredTime * 1000L) return true;
            return false;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(backgroundImagePath);
        dest.writeString(backgroundColor);
        dest.writeString(foregroundImagePath);
        dest.writeInt(foregroundColor);
        // Masks and decorations use writeList, which records each element's class, so the reader
        // passes class loaders to readList. The font list is typed and is read back with the font
        // CREATOR instead.
        dest.writeList(photoMaskInfoArray);
        dest.writeList(decorateInfoArray);
        dest.writeTypedList(textFontInfoArray);
        // Booleans go out as single bytes, 1 or 0, and on reading any non-zero byte counts as
        // true.
        dest.writeByte(this.isPip ? (byte) 1 : (byte) 0);
        dest.writeInt(this.imageCount);
        dest.writeByte(this.isUpdate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeByte(this.isCustomBg ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.customBgResType);
    }

    protected TPhotoComposeInfo(Parcel in) {
        super(in);
        this.backgroundImagePath = in.readString();
        this.backgroundColor = in.readString();
        this.foregroundImagePath = in.readString();
        this.foregroundColor = in.readInt();
        // readList appends into an existing list, so an empty list has to be created first.
        this.photoMaskInfoArray = new ArrayList();
        in.readList(this.photoMaskInfoArray, TPhotoMaskInfo.class.getClassLoader());
        this.decorateInfoArray = new ArrayList();
        in.readList(this.decorateInfoArray, TDecorateInfo.class.getClassLoader());
        this.textFontInfoArray = in.createTypedArrayList(TextFontInfo.CREATOR);
        this.isPip = in.readByte() != 0;
        this.imageCount = in.readInt();
        this.isUpdate = in.readByte() != 0;
        this.isOnline = in.readByte() != 0;
        // Width, height and the custom background are read last, matching the write order.
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.isCustomBg = in.readByte() != 0;
        this.customBgResType = (EResType) in.readSerializable();
    }

    public static final Creator<TPhotoComposeInfo> CREATOR = new Creator<TPhotoComposeInfo>() {
        @Override
        public TPhotoComposeInfo createFromParcel(Parcel source) {
            return new TPhotoComposeInfo(source);
        }

        @Override
        public TPhotoComposeInfo[] newArray(int size) {
            return new TPhotoComposeInfo[size];
        }
    };
}
