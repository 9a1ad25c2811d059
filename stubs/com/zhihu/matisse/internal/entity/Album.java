// Stands for Matisse's Album (com.zhihu.matisse.internal.entity, not served): one media-store bucket, or all.
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.velritia.collagemaker.R;
import com.zhihu.matisse.internal.loader.AlbumMediaLoader;

public class Album implements Parcelable {
    public static final String ALBUM_ID_ALL = "-1";

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source.readString(), source.readParcelable(Uri.class.getClassLoader()),
                    source.readString(), source.readLong());
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    private final String id;
    private final Uri coverUri;
    private final String displayName;
    private long count;

    private Album(String id, Uri coverUri, String displayName, long count) {
        this.id = id;
        this.coverUri = coverUri;
        this.displayName = displayName;
        this.count = count;
    }

    /** Reads the album row the cursor of {@link AlbumMediaLoader#queryAlbums} stands on. */
    public static Album valueOf(Cursor cursor) {
        String cover = cursor.getString(cursor.getColumnIndexOrThrow(AlbumMediaLoader.COLUMN_URI));
        // A missing cover gives a null Uri here, where Matisse still returns a parsed Uri.
        return new Album(cursor.getString(cursor.getColumnIndexOrThrow(AlbumMediaLoader.COLUMN_BUCKET_ID)),
                cover == null ? null : Uri.parse(cover),
                cursor.getString(cursor.getColumnIndexOrThrow(AlbumMediaLoader.COLUMN_BUCKET_NAME)),
                cursor.getLong(cursor.getColumnIndexOrThrow(AlbumMediaLoader.COLUMN_COUNT)));
    }

    public String getId() {
        return id;
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    public long getCount() {
        return count;
    }

    public void addCaptureCount() {
        count++;
    }

    public String getDisplayName(Context context) {
        return isAll() ? context.getString(R.string.album_name_all) : displayName;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(coverUri, 0);
        dest.writeString(displayName);
        dest.writeLong(count);
    }
}
