/*
 * Shows a list of photo collections, each row with a cover image and a title made of the name and
 * the photo count, and reports taps back to the host through OnCollectionActionListener. The list
 * may be handed over with setCollections before the view exists; it is kept in a field and pushed
 * into the adapter once onViewCreated builds it. A tap on a row goes from the adapter's callback
 * through notifyCollectionSelected, and a tap on the root layout goes through onRootClicked; both
 * drop the event while no listener is set.
 */
package com.velritia.collage.ui.photoselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.uicomp.PhotoCollection;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class CollectionSelectorFragment extends BaseFragment2 {

    public static final String TAG = "NewPhotoSelectorCollect";

    private CollectionSelectorFragment.CollectionAdapter adapter;

    /**
     * Set only by newInstance and cleared in onDestroy, so every call through it is guarded
     * against null.
     */
    private OnCollectionActionListener listener;

    /**
     * Kept so that a list given before the view exists can be applied in onViewCreated.
     */
    private List<PhotoCollection> collections;

    private void onRootClicked(View view) {
        if (listener != null) {
            listener.onRootClick();
        }
    }

    private void notifyCollectionSelected(PhotoCollection collection) {
        if (listener != null) {
            listener.onCollectionSelected(collection);
        }
    }

    public static CollectionSelectorFragment newInstance(OnCollectionActionListener listener) {
        CollectionSelectorFragment fragment = new CollectionSelectorFragment();
        fragment.listener = listener;
        return fragment;
    }

    void setCollections(List<PhotoCollection> collections) {
        // A null list is ignored, leaving any earlier list in place.
        if (collections == null) {
            return;
        }
        this.collections = collections;
        // Before onViewCreated the adapter is null, so the list is only stored here.
        if (adapter != null) {
            adapter.setCollections(collections);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selector_collection, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, row and root taps are dropped instead of reaching the host.
        this.listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        view.findViewById(R.id.ly_root).setOnClickListener(this::onRootClicked);
        adapter = new CollectionAdapter(this::notifyCollectionSelected);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getResources().getColor(R.color.line_color))
                .size(1)
                .build());

        // Replays the stored list into the new adapter; if none was set yet, setCollections
        // returns early and the list stays empty.
        setCollections(collections);
    }

    public interface OnCollectionActionListener {

        void onRootClick();

        void onCollectionSelected(PhotoCollection collection);
    }

    private static class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {

        private OnItemClickListener listener;

        /**
         * Null until setCollections runs; getItemCount reports zero rows in that state.
         */
        public List<PhotoCollection> collections;

        private CollectionAdapter(OnItemClickListener listener) {
            this.listener = listener;
        }

        private void onItemClick(int position, View view) {
            if (listener != null) {
                listener.onCollectionClick(collections.get(position));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull CollectionViewHolder holder, int position) {
            // The position is captured at bind time; setCollections calls notifyDataSetChanged,
            // which rebinds every row so the captured positions match the new list.
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
            PhotoCollection collection = this.collections.get(position);
            // For a collection named Camera holding 12 photos the title reads "Camera (12)".
            holder.titleView.setText(collection.getName() + " (" + collection.getPhotos().size() + ")");
            // thumbnail(0.33f) first shows a copy at a third of the target size while the full
            // cover loads.
            Glide.with(holder.itemView)
                    .load(collections.get(position).getCover(holder.imageView.getContext()))
                    .thumbnail(0.33f)
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return collections == null ? 0 : collections.size();
        }

        @NonNull
        @Override
        public CollectionAdapter.CollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CollectionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_collection, parent, false));
        }

        public void setCollections(List<PhotoCollection> collections) {
            this.collections = collections;
            notifyDataSetChanged();
        }

        static class CollectionViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;

            private TextView titleView;

            CollectionViewHolder(View view) {
                super(view);

                imageView = view.findViewById(R.id.img);
                titleView = view.findViewById(R.id.tv_title);
            }
        }

        interface OnItemClickListener {
            void onCollectionClick(PhotoCollection collection);
        }
    }

}
