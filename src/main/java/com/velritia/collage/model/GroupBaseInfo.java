/*
 * A group of resources that is itself a BaseResInfo, so it carries the base fields plus a group
 * id, name, icon, type and typed item list. Its parcel form is the base fields followed by the
 * group fields, with the items wrapped in a Bundle.
 */
package com.velritia.collage.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GroupBaseInfo<T extends BaseResInfo> extends BaseResInfo implements Parcelable {

    public GroupBaseInfo() {
        super();
    }

    public int groupId;
    public String groupName;
    public String groupIcon;
    public ArrayList<T> items;
    public int groupType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.groupId);
        dest.writeString(this.groupName);
        dest.writeString(this.groupIcon);
        Bundle bundle = new Bundle();
        // The Bundle records each item's class, so items of any BaseResInfo subclass come back as
        // that subclass.
        bundle.putParcelableArrayList("items_key", items);
        dest.writeBundle(bundle);
        dest.writeInt(this.groupType);
    }

    protected GroupBaseInfo(Parcel in) {
        super(in);
        this.groupId = in.readInt();
        this.groupName = in.readString();
        this.groupIcon = in.readString();
        try{
            // This class's loader is passed so the item classes can be found during unmarshalling.
            // If reading fails, items stays null and groupType is still read.
            Bundle bundle = in.readBundle(GroupBaseInfo.class.getClassLoader());
            this.items = bundle.getParcelableArrayList("items_key");
        } catch (Exception e){
            e.printStackTrace();
        }
        this.groupType = in.readInt();
    }

    public static final Creator<GroupBaseInfo> CREATOR = new Creator<GroupBaseInfo>() {
        @Override
        public GroupBaseInfo createFromParcel(Parcel source) {
            return new GroupBaseInfo(source);
        }

        @Override
        public GroupBaseInfo[] newArray(int size) {
            return new GroupBaseInfo[size];
        }
    };
}
