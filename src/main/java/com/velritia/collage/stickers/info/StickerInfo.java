/*
 * A sticker resource carrying the path of its full picture in src. getSrcBitmap decodes from
 * assets for the ASSET type and from a file for every other type. Parcelling writes src after the
 * base fields, and the Parcel constructor reads it back in the same order.
 */
package com.velritia.collage.stickers.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.BitmapDecoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One image sticker: icon is the small picture for lists, src the full picture placed on a photo.
 * Before download both are storage paths (ONLINE); after download they are files (NETWORK).
 */
public class StickerInfo extends BaseResInfo {
    public String src;

    public StickerInfo() {
    }

    public StickerInfo(BaseResInfo info) {
        super(info);
        // Copying from a plain BaseResInfo leaves src null.
        if (info instanceof StickerInfo) {
            this.src = ((StickerInfo) info).src;
        }
    }

    public Bitmap getSrcBitmap() {
        if (getResType() == EResType.ASSET) {
            return BitmapDecoder.decodeAsset(src);
        }
        try (InputStream in = new FileInputStream(src)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // An unreadable or missing file yields null; addSticker then skips the sticker.
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.src);
    }

    protected StickerInfo(Parcel in) {
        super(in);
        this.src = in.readString();
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel source) {
            return new StickerInfo(source);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };
}
