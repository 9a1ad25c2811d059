// Stands for Matisse's loaders (com.zhihu.matisse.internal.loader, not served): the media-store queries
// behind the album list and the media grid.
package com.zhihu.matisse.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AlbumMediaLoader {
    public static final String COLUMN_BUCKET_ID = Media.BUCKET_ID;
    public static final String COLUMN_BUCKET_NAME = Media.BUCKET_DISPLAY_NAME;
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_COUNT = "count";

    private AlbumMediaLoader() {
    }

    /** The images of the album, newest first. */
    public static Cursor queryMedia(Context context, Album album) {
        return query(context, album.isAll() ? null : album.getId());
    }

    /** The "all" album, then one album per bucket, each with its newest image as cover. */
    public static Cursor queryAlbums(Context context) {
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = null;
        int total = 0;
        try (Cursor images = query(context, null)) {
            while (images != null && images.moveToNext()) {
                String uri = Item.valueOf(images).getContentUri().toString();
                String bucket = images.getString(images.getColumnIndexOrThrow(COLUMN_BUCKET_ID));
                Object[] row = buckets.get(bucket);
                if (row == null) {
                    row = new Object[]{buckets.size() + 1, bucket,
                            images.getString(images.getColumnIndexOrThrow(COLUMN_BUCKET_NAME)), uri, 0};
                    buckets.put(bucket, row);
                }
                row[4] = (int) row[4] + 1;
                if (allCover == null) allCover = uri;
                total++;
            }
        }
        MatrixCursor albums = new MatrixCursor(new String[]{Media._ID, COLUMN_BUCKET_ID, COLUMN_BUCKET_NAME, COLUMN_URI, COLUMN_COUNT});
        albums.addRow(new Object[]{0, Album.ALBUM_ID_ALL, null, allCover, total});
        for (Object[] row : buckets.values()) albums.addRow(row);
        return albums;
    }

    private static Cursor query(Context context, String bucketId) {
        List<String> args = new ArrayList<>();
        for (MimeType type : SelectionSpec.getInstance().mimeTypeSet) args.add(type.mimeTypeName);
        // Matisse's loaders query the MediaStore files table by media type and also require
        // _size>0, whereas this stub filters only the images table by the spec's MIME types.
        String selection = Media.MIME_TYPE + " IN (" + TextUtils.join(",", Collections.nCopies(args.size(), "?")) + ")";
        if (bucketId != null) {
            selection += " AND " + COLUMN_BUCKET_ID + "=?";
            args.add(bucketId);
        }
        return context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, COLUMN_BUCKET_ID, COLUMN_BUCKET_NAME}, selection,
                args.toArray(new String[0]), Media.DATE_TAKEN + " DESC");
    }
}
