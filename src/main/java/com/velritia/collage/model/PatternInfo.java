/*
 * Describes one pattern as a colour or an image. getImageBitmap picks where to read the image from
 * using resType. The parcel methods carry bgColor, the tile flag and the path after the base
 * fields.
 */
package com.velritia.collage.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.text.TextUtils;

import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.util.BitmapDecoder;

/**
 * A background or brush pattern: an image or, without one, a plain colour. The image path is an
 * asset path, or for a downloaded pattern a path under BackgroundGridsManager's file cache.
 */
public class PatternInfo extends BaseResInfo {

    public int bgColor;
    public boolean isTiledImage;
    /**
     * Null or empty means the pattern is a colour. Otherwise it holds an asset path, or a path
     * relative to the file cache root.
     */
    private String patternURL;

    public PatternInfo() {
    }

    public static PatternInfo ItemByInfo(String name, String icon, EResType resType, String patternURL) {
        PatternInfo info = new PatternInfo();
        info.name = name;
        info.icon = icon;
        info.resType = resType;
        info.patternURL = patternURL;
        return info;
    }

    public static PatternInfo ItemByInfo(String name, String icon, EResType resType, int bgColor) {
        // The cast selects the String overload. The null path it passes makes isColor true.
        PatternInfo info = ItemByInfo(name, icon, resType, (String) null);
        info.bgColor = bgColor;
        return info;
    }

    public boolean isColor() {
        return TextUtils.isEmpty(patternURL);
    }

    /**
     * Null for a colour pattern or when the image can't be read.
     */
    public Bitmap getImageBitmap() {
        if (isColor()) {
            return null;
        }
        if (resType == EResType.ASSET) {
            return BitmapDecoder.decodeAsset(patternURL);
        }
        // NETWORK and ONLINE both read here, under the cache root, so for a pattern folder
        // "pattern_5" and file "a.png" the path is root/pattern_5/a.png.
        return BitmapDecoder.decodeFile(BackgroundGridsManager.getInstance().getFileCache().getRootPath() + "/" + patternURL);
    }

    public String getPatternURL() {
        return patternURL;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields must be written in the same order the Parcel constructor reads them, after
        // the base class's own fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(bgColor);
        dest.writeByte(isTiledImage ? (byte) 1 : (byte) 0);
        dest.writeString(patternURL);
    }

    protected PatternInfo(Parcel in) {
        super(in);
        bgColor = in.readInt();
        isTiledImage = in.readByte() != 0;
        patternURL = in.readString();
    }

    public static final Creator<PatternInfo> CREATOR = new Creator<PatternInfo>() {
        @Override
        public PatternInfo createFromParcel(Parcel source) {
            return new PatternInfo(source);
        }

        @Override
        public PatternInfo[] newArray(int size) {
            return new PatternInfo[size];
        }
    };
}
