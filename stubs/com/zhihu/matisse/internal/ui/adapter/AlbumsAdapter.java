// Stands for Matisse's AlbumsAdapter (com.zhihu.matisse.internal.ui.adapter, not served): album rows with
// cover, name and image count.
package com.zhihu.matisse.internal.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritia.collagemaker.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.SelectionSpec;

public class AlbumsAdapter extends CursorAdapter {

    public AlbumsAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Album album = Album.valueOf(cursor);
        ((TextView) view.findViewById(R.id.album_name)).setText(album.getDisplayName(context));
        ((TextView) view.findViewById(R.id.album_media_count)).setText(String.valueOf(album.getCount()));
        ImageView cover = view.findViewById(R.id.album_cover);
        // Matisse passes its grid-size dimension and the theme's placeholder drawable, whereas
        // this stub passes the cover's layout width and no placeholder.
        SelectionSpec.getInstance().imageEngine.loadThumbnail(context, cover.getLayoutParams().width, null, cover, album.getCoverUri());
    }
}
