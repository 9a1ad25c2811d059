/*
 * Holds one image reference together with an integer position so the pair can be passed through an
 * Android Parcel.
 */
package com.velritia.collage.ui.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoIndex implements Parcelable{

    public String imageUrl;
    public int iindex;

    public PhotoIndex(int idx, String image){
        this.imageUrl = image;
        this.iindex = idx;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The string goes out before the int, and the Parcel constructor reads them back in that
        // same order; changing the order on one side alone would mix up the values.
        parcel.writeString(imageUrl);
        parcel.writeInt(iindex);
    }

    protected PhotoIndex(Parcel parcel) {
        this.imageUrl = parcel.readString();
        this.iindex = parcel.readInt();
    }

    public static final Creator<PhotoIndex> CREATOR = new Creator<PhotoIndex>() {
        @Override
        public PhotoIndex createFromParcel(Parcel in) {
            return new PhotoIndex(in);
        }

        @Override
        public PhotoIndex[] newArray(int size) {
            return new PhotoIndex[size];
        }
    };
}
