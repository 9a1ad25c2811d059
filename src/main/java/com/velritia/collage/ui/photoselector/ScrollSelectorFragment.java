/*
 * Keeps a row of chosen media items, shows a title that counts them, and hands the selection to
 * the host when the next button is pressed. Items enter through addItem, which caps the row at
 * requiredCount when that is positive and at maxCount otherwise. Tapping an item in the row
 * removes it and then calls onItemAdded, which refreshes the title and passes the removed item to
 * the callback's onPhotoAdded. On confirm, the items' content URIs are collected in insertion
 * order and sent to onPhotosConfirmed, but only if the count equals requiredCount when one is set.
 */
package com.velritia.collage.ui.photoselector;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.ui.common.BaseFragment2;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ScrollSelectorFragment extends BaseFragment2 {

    private SelectedPhotoAdapter adapter;

    private ScrollSelectorFragment.SelectionCallback callback;

    private TextView titleView;

    /**
     * Upper bound used only while requiredCount is 0 or less.
     */
    private final int maxCount = 9;

    private RecyclerView recyclerView;

    /**
     * 0 or negative means no fixed count; a positive value both caps addItem and must be met
     * exactly before submitSelection passes anything on.
     */
    private int requiredCount = 0;

    private void submitSelection() {
        if(requiredCount > 0) {
            // With requiredCount 4, confirming with 3 items shows the limit message and nothing is
            // sent.
            if(adapter.getItemCount() != requiredCount) {
                // The letter N in the resource text stands for the count and is replaced by it.
                String tip = getString(R.string.photo_selected_Max).replace("N", String.valueOf(requiredCount));
                Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (callback != null) {
            callback.onPhotosConfirmed(adapter.getSelectedUris());
        }
    }

    /**
     * Wired as the adapter's click callback, so it runs after a tapped item has already been
     * removed from the row; the title therefore shows the reduced count.
     */
    private void onItemAdded(Item item) {
        updateTitle();
        if(callback != null) {
            callback.onPhotoAdded(item);
        }
    }

    public static ScrollSelectorFragment newInstance(ScrollSelectorFragment.SelectionCallback callback) {
        ScrollSelectorFragment fragment = new ScrollSelectorFragment();
        fragment.callback = callback;
        return fragment;
    }

    private void updateTitle() {
        // With requiredCount 4 and 2 items the title is the tip text plus " (2)"; with no required
        // count and 3 items it is format_photos_selected filled with 3 and parsed as HTML; an
        // empty row shows the tip or the plain select_photos text.
        if(this.adapter.getItemCount() == 0) {
            if(requiredCount > 0) {
                String str = getString(R.string.photo_selected_Tip).replace("N", String.valueOf(requiredCount));
                titleView.setText(str);
            } else {
                titleView.setText(R.string.select_photos);
            }
        } else {
            if(requiredCount > 0) {
                String str = getString(R.string.photo_selected_Tip).replace("N", String.valueOf(requiredCount));
                str += String.format(" (%d)",  this.adapter.getItemCount());
                titleView.setText(str);
            } else {
                String title = getString(R.string.format_photos_selected, this.adapter.getItemCount());
                titleView.setText(Html.fromHtml(title));
            }
        }
    }

    public void addItem(Item item) {
        // Before onViewCreated there is no adapter, and the item is dropped without a message.
        if (adapter != null) {
            // With requiredCount 3 and 3 items already in the row, a fourth is refused with a
            // toast.
            if(requiredCount > 0 && this.adapter.getItemCount() >= requiredCount) {
                String tip = getString(R.string.photo_selected_Max).replace("N", String.valueOf(requiredCount));
                Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                return;
            }
            // Checking for equality is enough here because the row grows only through this method,
            // one item at a time.
            if (requiredCount <= 0 && this.adapter.getItemCount() == maxCount) {
                String tip = getString(R.string.photo_selected_Max).replace("N", String.valueOf(maxCount));
                Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                return;
            }
            adapter.addItem(item);
            // Scrolls so the newly appended last item is visible.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            updateTitle();
        }
    }

    public void setRequiredCount(int requiredCount) {
        // Only stored; the title is not redrawn here, so it reflects the new value at the next
        // updateTitle.
        this.requiredCount = requiredCount;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selector_scroll, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 8dp converted to pixels once, used as a gap after each item's right edge.
            int spacing = ScreenUtil.dpToPx(getContext(), 8.0F);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, spacing, 0);
            }
        });
        // A new adapter starts with an empty list, so each newly created view begins with no
        // selected items.
        this.adapter = new SelectedPhotoAdapter(this::onItemAdded);
        recyclerView.setAdapter(adapter);

        titleView = view.findViewById(R.id.tv_title);

        view.findViewById(R.id.btn_next).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // An empty row never reaches submitSelection; the toast names the required count
                // when one is set.
                if (adapter.getItemCount() == 0) {
                    if(requiredCount > 0) {
                        String tip = getString(R.string.photo_selected_Tip).replace("N", String.valueOf(requiredCount));
                        Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.photo_selected_zero, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                submitSelection();
            }
        });

        // Sets the initial title for the empty row.
        updateTitle();
    }

    public interface SelectionCallback {

        void onPhotosConfirmed(ArrayList<String> selectedList);

        void onPhotoAdded(Item item);
    }

    private static class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedViewHolder> {

        private OnSelectedItemClickListener listener;

        public List<Item> items;

        SelectedPhotoAdapter(OnSelectedItemClickListener listener) {
            this.listener = listener;
            // Initialised here so getItemCount and getSelectedUris see an empty list rather than
            // null.
            this.items = new ArrayList<>();
        }

        private void addItem(Item item) {
            items.add(item);
            notifyDataSetChanged();
        }

        /**
         * Strings follow the order in which items were added, with removed items left out.
         */
        private ArrayList<String> getSelectedUris() {
            ArrayList<String> list = new ArrayList<>();
            if (items != null) {
                for (Item item : items) {
                    list.add(item.getContentUri().toString());
                }
            }

            return list;
        }

        private void onItemClick(int position, View view) {
            if (listener == null) {
                return;
            }
            if (position < 0) {
                return;
            }

            Item item = items.get(position);
            // Removal happens before the listener runs, so the host's title refresh counts the row
            // without this item.
            removeAt(position);

            listener.onItemClicked(item);
        }

        private void removeItem(Item item) {
            items.remove(item);
            notifyDataSetChanged();
        }

        private void removeAt(int index) {
            // An index past the end is ignored rather than raising an exception.
            if(index < getItemCount()) {
                items.remove(index);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SelectedViewHolder holder, int position) {

            // The captured position stays valid because every change to items calls
            // notifyDataSetChanged, which rebinds all rows.
            holder.itemView.setOnClickListener(v -> onItemClick(position, v));

            com.bumptech.glide.Glide.with(holder.itemView).load(items.get(position).getContentUri())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.placeholder_color_gray))
                    .thumbnail(0.33f)
                    .into(holder.imageView);
        }

        @NotNull
        @Override
        public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectedViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photo_selector, parent, false));
        }

        interface OnSelectedItemClickListener {
            void onItemClicked(Item item);
        }

        static class SelectedViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;

            SelectedViewHolder(View view) {
                super(view);

                imageView = view.findViewById(R.id.img_photo);
            }
        }
    }

}
