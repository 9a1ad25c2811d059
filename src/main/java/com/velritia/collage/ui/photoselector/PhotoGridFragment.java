/*
 * Shows the photos of one collection as a grid, each cell with a thumbnail and a number badge that
 * displays the photo's selection index while it is selected. showCollection may run before the
 * view exists; the collection is kept and replayed into the adapter in onViewCreated. Taps go from
 * a cell's click listener to the adapter's ItemClickListener, then through notifyPhotoClicked to
 * the host's OnPhotoClickListener. Each view holder registers itself as an observer of the
 * PhotoItem it shows, so badge changes reported by the photo redraw that cell without rebinding
 * the grid.
 */
package com.velritia.collage.ui.photoselector;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.uicomp.ItemObservable;
import com.velritia.photoselector.uicomp.PhotoCollection;
import com.velritia.photoselector.uicomp.PhotoItem;
import com.velritia.photoselector.util.ScreenUtil;

import java.util.List;

public class PhotoGridFragment extends BaseFragment2 {

    private PhotoGridFragment.PhotoGridAdapter adapter;

    /**
     * Remembered so that a collection passed in before the view is built is shown once the adapter
     * exists.
     */
    private PhotoCollection currentCollection;

    private OnPhotoClickListener listener;

    private void notifyPhotoClicked(PhotoItem photo) {
        if(listener != null) {
            listener.onPhotoClick(photo);
        }
    }

    public static PhotoGridFragment newInstance(OnPhotoClickListener listener) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        fragment.listener = listener;
        return fragment;
    }

    public void showCollection(PhotoCollection collection) {
        // A null collection is ignored and the grid keeps showing the previous one.
        if (collection == null) {
            return;
        }
        currentCollection = collection;
        if (adapter != null) {
            adapter.setPhotos(collection.getPhotos());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selector_grid_photos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Converted once, when the decoration is created: 1dp expressed in pixels.
            int spacing = ScreenUtil.dpToPx(getContext(), 1.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each cell gets the gap on its right and bottom edges only, so neighbouring cells
                // are separated by one gap rather than two.
                outRect.set(0, 0, spacing, spacing);
            }
        });

        adapter = new PhotoGridFragment.PhotoGridAdapter(this::notifyPhotoClicked);
        recyclerView.setAdapter(adapter);

        // Pushes the remembered collection into the fresh adapter; with none yet the grid stays
        // empty.
        showCollection(currentCollection);
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(PhotoItem photo);
    }

    private static class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

        private PhotoGridAdapter.ItemClickListener listener;

        /**
         * Null until setPhotos runs; getItemCount treats that as zero cells.
         */
        public List<? extends PhotoItem> photos;

        private PhotoGridAdapter(PhotoGridAdapter.ItemClickListener listener) {
            this.listener = listener;
        }

        private void onItemClick(int position, View view) {
            if(listener != null) {
                listener.onPhotoClicked(this.photos.get(position));
            }
        }

        private void animateView(View view, float sc) {
            ViewCompat.animate(view).cancel();
            ViewCompat.animate(view).scaleX(sc).scaleY(sc).setStartDelay(30).setDuration(200).start();
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoGridAdapter.PhotoViewHolder holder, int position) {
            try {
                // A recycled holder may still be running a scale animation from the cell it showed
                // before; cancelling it keeps that animation from carrying over to the new photo.
                ViewCompat.animate(holder.imageView).cancel();

                // The position is fixed at bind time; setPhotos triggers notifyDataSetChanged, so
                // every cell is rebound with current positions.
                holder.itemView.setOnClickListener(view -> onItemClick(position, view));
                // Registers this holder as an observer of the photo. An observer added for an
                // earlier photo is removed when the holder is rebound.
                holder.bindPhoto(photos.get(position));

                // Shows a solid colour placeholder, loads a one-third-size thumbnail first and
                // cross-fades to the full image.
                Glide.with(holder.itemView)
                        .load(photos.get(position).getPath())
                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(new ColorDrawable(Color.parseColor("#484E56"))))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .thumbnail(0.33f)
                        .into(holder.imageView);

            } catch (Exception je) {
                // Any exception thrown while binding is printed, and the cell keeps whatever was
                // set before the failure.
                je.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return photos == null ? 0 : photos.size();
        }

        @NonNull
        @Override
        public PhotoGridAdapter.PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoGridAdapter.PhotoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photo, parent, false));
        }

        public void setPhotos(List<? extends PhotoItem> photos){
            this.photos = photos;
            notifyDataSetChanged();
        }

        public interface ItemClickListener {
            void onPhotoClicked(PhotoItem photo);
        }

        static class PhotoViewHolder extends RecyclerView.ViewHolder implements ItemObservable.Observer {

            private PhotoItem photo;

            private ImageView imageView;

            private TextView numberView;

            private FrameLayout numberMask;

            PhotoViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.img);
                numberView = view.findViewById(R.id.tv_num);
                numberMask = view.findViewById(R.id.num_mask);

                // The badge starts hidden; updateNumberBadge decides its visibility once a photo
                // is bound.
                numberMask.setVisibility(View.INVISIBLE);
            }

            private void updateNumberBadge() {
                // The badge shows only when the photo is selected and its index is not 0: selected
                // with index 3 shows "3", selected with index 0 stays hidden, and an unselected or
                // absent photo is hidden.
                if(photo != null && photo.isSelected()) {
                    numberView.setText(String.format("%d", photo.getSelectIndex()));
                    if(photo.getSelectIndex() != 0) {
                        numberMask.setVisibility(View.VISIBLE);
                    } else {
                        numberMask.setVisibility(View.INVISIBLE);
                    }
                } else {
                    numberMask.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onItemChanged(int what, Object data) {
                // only change type 2 refreshes the badge
                if(what == 1)
                    ;
                else if(what == 2) {
                    updateNumberBadge();
                }
            }

            public void bindPhoto(PhotoItem photo) {
                // Detaching from the previous photo comes first; otherwise that photo would still
                // hold this holder as an observer, and its change notices would refresh the badge
                // of a cell that now shows another photo.
                if(this.photo != null) {
                    this.photo.removeObserver(this);
                }
                this.photo = photo;
                if(photo != null) {
                    photo.addObserver(this);
                }
                // Refreshes the badge right away for the new photo instead of waiting for its next
                // change notice.
                updateNumberBadge();
            }
        }
    }
}
