/*
 * Groups a list of poster templates on top of the base resource fields so the whole set can travel
 * through a Parcel. The superclass writes and reads its own fields first, then the template list
 * follows.
 */
package com.velritia.collage.ui.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velritia.collage.model.BaseResInfo;

import java.util.ArrayList;

public class StoryCollectionInfo extends BaseResInfo implements Parcelable {

    public ArrayList<TPhotoComposeInfo> listInfos;
    public int iconFromId;

    public StoryCollectionInfo() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as a typed list, so it must be read back with createTypedArrayList and the
        // template CREATOR, which the Parcel constructor does right after super(in).
        dest.writeTypedList(listInfos);
    }

    protected StoryCollectionInfo(Parcel in) {
        super(in);
        listInfos = in.createTypedArrayList(TPhotoComposeInfo.CREATOR);
    }

    public static final Creator<StoryCollectionInfo> CREATOR = new Creator<StoryCollectionInfo>() {
        @Override
        public StoryCollectionInfo createFromParcel(Parcel source) {
            return new StoryCollectionInfo(source);
        }

        @Override
        public StoryCollectionInfo[] newArray(int size) {
            return new StoryCollectionInfo[size];
        }
    };
}
