/*
 * Holds where and how one sticker sits on a page: scale, rotation, translation, center point,
 * color inversion and a flip value. It can travel through an Android Parcel. writeToParcel and the
 * Parcel constructor must keep one field order: the sticker, six floats, a byte for the inverse
 * flag, then the int flip. CREATOR rebuilds instances from that stream. clone relies on
 * Object.clone, so the copy shares the same StickerInfo object.
 */
package com.velritia.collage.ui.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velritia.collage.stickers.info.StickerInfo;

public class TStickerLayoutInfo implements Parcelable, Cloneable {
    private static final String TAG = TStickerLayoutInfo.class.getSimpleName();

    public StickerInfo stickerInfo;
    public float scaleFact = 1.0f;
    public float rotateAngle = 0;
    public float transX = 0;
    public float transY = 0;
    public float centerX;
    public float centerY;

    public boolean isInverseColor = false;
    /**
     * Starts at 1 and is carried through the parcel as a plain int.
     */
    public int flip = 1;

    public TStickerLayoutInfo(StickerInfo sticker) {
        this.stickerInfo = sticker;
    }

    public static TStickerLayoutInfo createDefaultLayoutInfo(StickerInfo sticker) {

        return new TStickerLayoutInfo(sticker);
    }


    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads fields in exactly this order, so any field added here must
        // be read back at the same position there.
        dest.writeParcelable(this.stickerInfo, flags);
        dest.writeFloat(this.scaleFact);
        dest.writeFloat(this.rotateAngle);
        dest.writeFloat(this.transX);
        dest.writeFloat(this.transY);
        dest.writeFloat(this.centerX);
        dest.writeFloat(this.centerY);
        // Parcel has no boolean writer here, so the flag goes as one byte, and the reader treats
        // any nonzero byte as true.
        dest.writeByte(this.isInverseColor ? (byte) 1 : (byte) 0);
        dest.writeInt(this.flip);
    }

    protected TStickerLayoutInfo(Parcel in) {
        // StickerInfo's class loader lets readParcelable find the CREATOR of the nested sticker.
        this.stickerInfo = in.readParcelable(StickerInfo.class.getClassLoader());
        this.scaleFact = in.readFloat();
        this.rotateAngle = in.readFloat();
        this.transX = in.readFloat();
        this.transY = in.readFloat();
        this.centerX = in.readFloat();
        this.centerY = in.readFloat();
        this.isInverseColor = in.readByte() != 0;
        this.flip = in.readInt();
    }

    public static final Creator<TStickerLayoutInfo> CREATOR = new Creator<TStickerLayoutInfo>() {
        @Override
        public TStickerLayoutInfo createFromParcel(Parcel source) {
            return new TStickerLayoutInfo(source);
        }

        @Override
        public TStickerLayoutInfo[] newArray(int size) {
            return new TStickerLayoutInfo[size];
        }
    };
}
