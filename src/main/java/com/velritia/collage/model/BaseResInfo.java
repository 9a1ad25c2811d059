/*
 * Describes one resource item: its id, display and download fields, timing, flags, and where its
 * icon lives. Instances are copied three ways: by the copy constructor, by clone, and through a
 * Parcel. Subclasses extend the parcel by calling this class's writeToParcel and Parcel
 * constructor first. resType decides whether the icon is loaded from assets or from a file path.
 */
package com.velritia.collage.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.velritia.collage.util.BitmapDecoder;

import java.io.IOException;

public class BaseResInfo implements Parcelable, Cloneable {
    public int resId;
    public String icon;
    public String name;
    public String previewUrl;
    public String dlUrl;
    public boolean isVip;
    public boolean needReviewing;
    public int useCount;
    public long downloadTime;
    /**
     * Holds seconds: isShouldFirst multiplies it by 1000 before comparing it with
     * currentTimeMillis.
     */
    public long expiredTime;
    public String otherAppStoreId;
    public String folderName;

    public String version;
    public String zipUrl;
    public boolean bRetainFirst;
    /**
     * The copy constructor does not copy this field, so a copy always starts with false; it is
     * parceled, though.
     */
    public boolean isDownloading = false;
    public boolean needSharing;
    public boolean isHot;

    protected EResType resType;

    public BaseResInfo() {
    }

    /**
     * Copies every field except isDownloading. The copy shares the same string and enum
     * references, which are immutable.
     */
    public BaseResInfo(BaseResInfo baseResInfo) {
        this.resId = baseResInfo.resId;
        this.icon = baseResInfo.icon;
        this.name = baseResInfo.name;
        this.resType = baseResInfo.resType;
        this.zipUrl = baseResInfo.zipUrl;
        this.previewUrl = baseResInfo.previewUrl;
        this.useCount = baseResInfo.useCount;
        this.dlUrl = baseResInfo.dlUrl;
        this.otherAppStoreId = baseResInfo.otherAppStoreId;
        this.downloadTime = baseResInfo.downloadTime;
        this.expiredTime = baseResInfo.expiredTime;
        this.bRetainFirst = baseResInfo.bRetainFirst;
        this.isVip = baseResInfo.isVip;
        this.needReviewing = baseResInfo.needReviewing;
        this.needSharing = baseResInfo.needSharing;
        this.version = baseResInfo.version;
        this.folderName = baseResInfo.folderName;
        this.isHot = baseResInfo.isHot;
    }

    @Override
    public Object clone() {
        Object obj = null;
        try {
            // The class implements Cloneable, so Object.clone makes a shallow field-by-field copy.
            // Mutable fields added by subclasses, such as a Rect, end up shared between the
            // original and the clone.
            obj = (BaseResInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getIcon() {
        return this.icon;
    }

    public Bitmap getIconBitmap() {
        Bitmap bitmap = null;
        try {
            // Any resType other than ASSET or NETWORK, including null, returns null, as does a
            // decode that throws.
            if (this.resType == EResType.ASSET) {
                bitmap = BitmapDecoder.decodeAsset(this.icon);
            } else if (this.resType == EResType.NETWORK) {
                bitmap = BitmapDecoder.decodeFile(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public String getName() {
        return this.name;
    }

    public EResType getResType() {
        return this.resType;
    }

    public boolean isLocal() {
        return getResType() == EResType.ASSET || getResType() == EResType.NETWORK;
    }

    public boolean isShouldFirst() {
        // True only while retention is on and the expiry has not passed. For example, expiredTime
        // 2000 stays true until the clock reaches 2,000,000 ms; zero or a negative value means
        // never.
        return this.bRetainFirst && this.expiredTime > 0 && this.expiredTime * 1000 >= System.currentTimeMillis();
    }

    protected Bitmap readFromAssert(Context context, String filePath) {
        Bitmap bitmap = null;
        try {
            // Returns null if the asset cannot be opened.
            bitmap = BitmapFactory.decodeStream(context.getAssets().open(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResType(EResType resType) {
        this.resType = resType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order, so adding or moving a field needs
        // the same change on both sides, and in subclasses that append after it.
        dest.writeInt(this.resId);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.previewUrl);
        dest.writeInt(this.useCount);
        dest.writeByte(this.isDownloading ? (byte) 1 : (byte) 0);
        dest.writeString(this.dlUrl);
        dest.writeString(this.otherAppStoreId);
        dest.writeLong(this.downloadTime);
        dest.writeLong(this.expiredTime);
        dest.writeByte(this.bRetainFirst ? (byte) 1 : (byte) 0);
        // The enum is stored by ordinal, with -1 standing for null. Reordering the EResType
        // constants therefore changes what a stored ordinal maps back to.
        dest.writeInt(this.resType == null ? -1 : this.resType.ordinal());
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needSharing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needReviewing ? (byte) 1 : (byte) 0);
        dest.writeString(this.zipUrl);
        dest.writeString(this.version);
        dest.writeString(this.folderName);
    }

    protected BaseResInfo(Parcel in) {
        this.isDownloading = false;
        this.resId = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.previewUrl = in.readString();
        this.useCount = in.readInt();
        this.isDownloading = in.readByte() != 0;
        this.dlUrl = in.readString();
        this.otherAppStoreId = in.readString();
        this.downloadTime = in.readLong();
        this.expiredTime = in.readLong();
        this.bRetainFirst = in.readByte() != 0;
        int tmpResType = in.readInt();
        this.resType = tmpResType == -1 ? null : EResType.values()[tmpResType];
        this.isVip = in.readByte() != 0;
        this.needSharing = in.readByte() != 0;
        this.isHot = in.readByte() != 0;
        this.needReviewing = in.readByte() != 0;
        this.zipUrl = in.readString();
        this.version = in.readString();
        this.folderName = in.readString();
    }

    public static final Creator<BaseResInfo> CREATOR = new Creator<BaseResInfo>() {
        @Override
        public BaseResInfo createFromParcel(Parcel source) {
            return new BaseResInfo(source);
        }

        @Override
        public BaseResInfo[] newArray(int size) {
            return new BaseResInfo[size];
        }
    };
}
