/*
 * Describes one photo slot of a poster: its three frames, rotation, colors, image and mask paths,
 * filter settings, a 3x3 transform, and where its images come from. It is written to and read from
 * a Parcel field by field in the same order, and getBitmapByPath loads any of its images using the
 * slot's own resType and folderName.
 */
package com.velritia.collage.ui.poster.model;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.velritia.collage.model.EResType;
import com.velritia.collage.ui.poster.PosterInfoManager;
import com.velritia.collage.util.BitmapDecoder;

public class TPhotoMaskInfo implements Parcelable, Cloneable {
    public RectF backgroundFrame;
    public RectF innerFrame;
    public RectF foregroundFrame;
    public float rotation;
    public int backgroundColor;
    public String backgroundStartColor;
    public String backgroundEndColor;
    public float filterLevel = 1;
    public String backgroundImagePath;
    public String maskImagePath;
    public String foregroundImagePath;
    public String selectImageUri;
    public int foregroundColor;
    public String filterName;
    /**
     * Defaults to ASSET, so getBitmapByPath reads from assets unless this is set to NETWORK.
     */
    public EResType resType = EResType.ASSET;
    public String folderName;
    /**
     * Nine values forming a 3x3 identity in row-major order, the layout android.graphics.Matrix
     * uses for setValues and getValues.
     */
    public float matrix[] = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public TPhotoMaskInfo() {
    }

    @Override
    protected Object clone() {
        TPhotoMaskInfo o = null;
        try {
            // The copy is shallow: the clone shares the three RectF frames and the matrix array
            // with the original, so changing one of them in place changes both.
            o = (TPhotoMaskInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return o;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getBitmapByPath(String path) {
        Bitmap bitmap = null;
        if (resType == EResType.NETWORK) {
            // For network resources, only the file name after the last slash is kept and looked up
            // in this slot's folder of the poster cache. For assets, the folder name and the full
            // path are joined.
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            String cacheDir = PosterInfoManager.getInstance().getCache().getRootPath();
            bitmap = BitmapDecoder.decodeFile(cacheDir + "/" + folderName + "/" + fileName);
        } else {
            bitmap = BitmapDecoder.decodeAsset(folderName + "/" + path);
        }
        return bitmap;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(backgroundFrame, flags);
        dest.writeParcelable(innerFrame, flags);
        dest.writeParcelable(foregroundFrame, flags);
        dest.writeFloat(rotation);
        dest.writeInt(backgroundColor);
        dest.writeString(backgroundStartColor);
        dest.writeString(backgroundEndColor);
        dest.writeString(backgroundImagePath);
        dest.writeString(maskImagePath);
        dest.writeString(foregroundImagePath);
        dest.writeString(selectImageUri);
        dest.writeInt(foregroundColor);
        dest.writeString(filterName);
        dest.writeFloat(filterLevel);
        // The enum is stored by ordinal, with -1 for null. The reader maps -1 back to null and any
        // other value through EResType.values(), so the enum's declaration order must match on
        // both sides.
        dest.writeInt(resType == null ? -1 : resType.ordinal());
        dest.writeString(folderName);
        // writeFloatArray records the length, so createFloatArray rebuilds an array of the same
        // size, or null if null was written.
        dest.writeFloatArray(matrix);
    }

    protected TPhotoMaskInfo(Parcel in) {
        this.backgroundFrame = in.readParcelable(RectF.class.getClassLoader());
        this.innerFrame = in.readParcelable(RectF.class.getClassLoader());
        this.foregroundFrame = in.readParcelable(RectF.class.getClassLoader());
        this.rotation = in.readFloat();
        this.backgroundColor = in.readInt();
        this.backgroundStartColor = in.readString();
        this.backgroundEndColor = in.readString();
        this.backgroundImagePath = in.readString();
        this.maskImagePath = in.readString();
        this.foregroundImagePath = in.readString();
        this.selectImageUri = in.readString();
        this.foregroundColor = in.readInt();
        this.filterName = in.readString();
        this.filterLevel = in.readFloat();
        int tmpResType = in.readInt();
        this.resType = tmpResType == -1 ? null : EResType.values()[tmpResType];
        this.folderName = in.readString();
        this.matrix = in.createFloatArray();
    }

    public static final Creator<TPhotoMaskInfo> CREATOR = new Creator<TPhotoMaskInfo>() {
        @Override
        public TPhotoMaskInfo createFromParcel(Parcel source) {
            return new TPhotoMaskInfo(source);
        }

        @Override
        public TPhotoMaskInfo[] newArray(int size) {
            return new TPhotoMaskInfo[size];
        }
    };
}
