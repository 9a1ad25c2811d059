// Stands for Matisse's AlbumMediaAdapter (com.zhihu.matisse.internal.ui.adapter, not served): the square
// thumbnails of the grid. A tap reaches the click listener; without preview it also picks the item (up to
// maxSelectable), numbered when countable.
package com.zhihu.matisse.internal.ui.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collagemaker.R;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

public class AlbumMediaAdapter extends RecyclerView.Adapter<AlbumMediaAdapter.MediaViewHolder> {
    private final SelectedItemCollection selectedCollection;
    private final CheckStateListener checkStateListener;
    private final OnMediaClickListener onMediaClickListener;
    private Cursor cursor;

    public AlbumMediaAdapter(SelectedItemCollection selectedCollection, CheckStateListener checkStateListener,
                             OnMediaClickListener onMediaClickListener) {
        this.selectedCollection = selectedCollection;
        this.checkStateListener = checkStateListener;
        this.onMediaClickListener = onMediaClickListener;
    }

    public void swapCursor(Cursor newCursor) {
        if (cursor != null) cursor.close();
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false);
        view.getLayoutParams().height = parent.getMeasuredWidth() / SelectionSpec.getInstance().spanCount;
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        cursor.moveToPosition(position);
        Item item = Item.valueOf(cursor);
        SelectionSpec spec = SelectionSpec.getInstance();
        int resize = (int) (holder.itemView.getLayoutParams().height * spec.thumbnailScale);
        spec.imageEngine.loadThumbnail(holder.itemView.getContext(), resize, null, holder.thumbnail, item.getContentUri());
        int num = selectedCollection.checkedNumOf(item);
        holder.checkNum.setVisibility(spec.countable && num != SelectedItemCollection.UNCHECKED ? View.VISIBLE : View.GONE);
        holder.checkNum.setText(String.valueOf(num));
        holder.itemView.setOnClickListener(v -> onThumbnailClicked(item, holder.getAdapterPosition()));
    }

    private void onThumbnailClicked(Item item, int position) {
        // Without preview, Matisse toggles the item, removing it when already picked and
        // explaining when the limit blocks it, and it calls the click listener only when preview
        // is on. This stub only adds and always calls the listener.
        if (!SelectionSpec.getInstance().showPreview && !selectedCollection.maxSelectableReached() && selectedCollection.add(item)) {
            notifyItemChanged(position);
            if (checkStateListener != null) checkStateListener.onUpdate();
        }
        onMediaClickListener.onMediaClick(null, item, position);
    }

    public interface CheckStateListener {
        void onUpdate();
    }

    public interface OnMediaClickListener {
        void onMediaClick(Album album, Item item, int adapterPosition);
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView checkNum;

        MediaViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.media_thumbnail);
            checkNum = view.findViewById(R.id.check_num);
        }
    }
}
