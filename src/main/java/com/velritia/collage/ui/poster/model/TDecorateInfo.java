/*
 * Holds one decoration of a poster template and passes it between components through a Parcel.
 * isText treats a decoration with no image path as text. getBitmapByPath loads an image from the
 * poster cache or from assets, depending on resType. clone gives a copy with its own frame. The
 * parcel constructor must read the fields in exactly the order and array positions that
 * writeToParcel writes them.
 */
package com.velritia.collage.ui.poster.model;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velritia.collage.model.EResType;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.util.BitmapDecoder;

/**
 * One decoration of a poster template: an image, or a text (one without an image) that the editor
 * turns into a text sticker. frame is in template units; textAlignment is 0 left, 1 centre, 2 right.
 */
public class TDecorateInfo implements Parcelable, Cloneable {
    public RectF frame;
    public String imagePath;
    public int type;
    public boolean movable;
    public boolean editable;
    public String fontFamily;
    public float rotation;
    public float scale;
    public boolean isBold;
    public boolean isItalic;
    public int textAlignment;
    public String backgroundColor;
    public float backgroundAlpha;
    public int textColor;
    public String text;
    public int fontSize;
    public int fontMaxCount;
    public boolean isShadow;
    public boolean isOutline;
    public int lines;
    public float lineSpacing;
    public float lineSpacingMult = 1;
    public float letterSpace;
    public String textPreImgPath;
    public String folderName;
    /**
     * ASSET by default, so getBitmapByPath reads from assets unless the decoration is marked
     * NETWORK.
     */
    public EResType resType = EResType.ASSET;

    public TDecorateInfo() {
    }

    public boolean isText() {
        // A null path and an empty path both count as text.
        return TextUtils.isEmpty(imagePath);
    }

    public Bitmap getBitmapByPath(String path) {
        if (resType == EResType.NETWORK) {
            String cacheDir = PosterInfoManager.getInstance().getCache().getRootPath();
            // Network images keep only the file name: folder f and path a/b/c.png read <cache
            // root>/f/c.png.
            return BitmapDecoder.decodeFile(cacheDir + "/" + folderName + "/" + path.substring(path.lastIndexOf("/") + 1));
        }
        // Assets keep the whole path under the folder, so the same example reads f/a/b/c.png.
        return BitmapDecoder.decodeAsset(folderName + "/" + path);
    }

    @Override
    public Object clone() {
        try {
            TDecorateInfo o = (TDecorateInfo) super.clone();
            // The copy gets its own RectF, so moving it leaves the original's frame alone. The
            // other fields are primitives, strings or the enum, and the copy shares them as they
            // are.
            o.frame = frame == null ? null : new RectF(frame);
            return o;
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
        dest.writeParcelable(frame, flags);
        dest.writeString(imagePath);
        dest.writeInt(type);
        // The six flags, six floats and six ints travel as arrays, and the constructor unpacks
        // them by these positions, so adding a field means changing both sides at the same index.
        dest.writeBooleanArray(new boolean[]{movable, editable, isBold, isItalic, isShadow, isOutline});
        dest.writeString(fontFamily);
        dest.writeFloatArray(new float[]{rotation, scale, backgroundAlpha, lineSpacing, lineSpacingMult, letterSpace});
        // A null resType is written as -1, and any other value as its ordinal.
        dest.writeIntArray(new int[]{textAlignment, textColor, fontSize, fontMaxCount, lines, resType == null ? -1 : resType.ordinal()});
        dest.writeString(backgroundColor);
        dest.writeString(text);
        dest.writeString(textPreImgPath);
        dest.writeString(folderName);
    }

    protected TDecorateInfo(Parcel in) {
        frame = in.readParcelable(RectF.class.getClassLoader());
        imagePath = in.readString();
        type = in.readInt();
        boolean[] b = in.createBooleanArray();
        movable = b[0];
        editable = b[1];
        isBold = b[2];
        isItalic = b[3];
        isShadow = b[4];
        isOutline = b[5];
        fontFamily = in.readString();
        float[] f = in.createFloatArray();
        rotation = f[0];
        scale = f[1];
        backgroundAlpha = f[2];
        lineSpacing = f[3];
        lineSpacingMult = f[4];
        letterSpace = f[5];
        int[] i = in.createIntArray();
        textAlignment = i[0];
        textColor = i[1];
        fontSize = i[2];
        fontMaxCount = i[3];
        lines = i[4];
        // The ordinal is turned back into its constant, and -1 back into null.
        resType = i[5] == -1 ? null : EResType.values()[i[5]];
        backgroundColor = in.readString();
        text = in.readString();
        textPreImgPath = in.readString();
        folderName = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<TDecorateInfo> CREATOR = new Creator<TDecorateInfo>() {
        @Override
        public TDecorateInfo createFromParcel(Parcel source) {
            return new TDecorateInfo(source);
        }

        @Override
        public TDecorateInfo[] newArray(int size) {
            return new TDecorateInfo[size];
        }
    };
}
