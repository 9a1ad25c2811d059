// Stands for Matisse's Item (com.zhihu.matisse.internal.entity, not served): one image of the media store.
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Item {
    private final long id;
    private final Uri uri;

    private Item(long id) {
        this.id = id;
        // Matisse picks the content base from the MIME type (images, video or files), whereas this
        // stub always builds the URI on the external images table.
        this.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
    }

    public Uri getContentUri() {
        return uri;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Item && ((Item) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
