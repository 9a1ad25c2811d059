/*
 * Shows picture-in-picture resources as a horizontal strip of icons with one selected entry,
 * filling itself from PIPResHelper when it is constructed. setInfos keeps two lists in step, the
 * raw PIPResInfo entries and lighter ItemInfo copies, and the adapter reads both at the same
 * position, so they must keep the same length and order. The selection lives in the adapter's
 * selectedId. Taps and setSelectInfoId change it, and each change rebinds every item so the mark
 * follows it. Taps are also passed to an optional ItemClickListener along with the tapped entry
 * and its position.
 */
package com.velritia.collage.pip.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.model.PIPResInfo;
import com.velritia.collage.pip.helper.PIPResHelper;
import com.velritia.collage.ui.custom.filter.view.FilterItemView;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PIPInfoScrollView extends FrameLayout {
    private final String TAG = "PIPInfoScrollView";
    private InfoAdapter adapter;

    /**
     * Position i here matches position i in itemInfos. onBindViewHolder takes the icon bitmap from
     * this list and the id from the other.
     */
    private ArrayList<PIPResInfo> infos = new ArrayList<>();
    private ArrayList<ItemInfo> itemInfos = new ArrayList<>();
    private RecyclerView recyclerView;

    private ItemClickListener itemClickListener;

    public PIPInfoScrollView(@NonNull Context context) {
        super(context);
        init();
    }

    public PIPInfoScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PIPInfoScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Linear search by resId. An id that is not present returns 0, so callers scroll to the first
     * item instead of failing. Example: ids [5, 9, 12] give 1 for id 9 and 0 for id 40.
     */
    private int indexOfResId(int resId) {
        for (int i = 0; i < infos.size(); i ++) {
            if (resId == infos.get(i).resId) {
                return i;
            }
        }
        return 0;
    }

    private void init() {
        // This runs before the adapter and RecyclerView exist, so this first setInfos call fills
        // the lists but skips the default selection, the notification and the scroll, because
        // those fields are still null.
        loadInfos();

        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_pip_scroll_view, this,
                true);

        recyclerView = findViewById(R.id.recycle_view);
        adapter = new InfoAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,  false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Adds 5dp on both sides of every item, so neighbours sit 10dp apart and the two ends get
        // 5dp.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int space = ScreenUtil.dpToPx(getContext(), 5);
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(space, 0, space, 0);
            }
        });
    }

    private void loadInfos() {
        try {
            // Any exception from the helper is printed and swallowed, which leaves the strip empty
            // instead of failing construction.
            setInfos(PIPResHelper.getInstance().getResInfos());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents of both lists with the given entries. A null list simply clears them.
     */
    public void setInfos(List<PIPResInfo> infos) {
        this.infos.clear();
        this.itemInfos.clear();

        if (infos != null) {
            this.infos.addAll(infos);

            int itemCount = infos.size();
            for (int i = 0; i < itemCount; i ++) {
                PIPResInfo info = infos.get(i);
                ItemInfo itemInfo = new ItemInfo(info.resId, info.getName(), info.getIcon(), info.getResType() == EResType.NETWORK);
                // The first entry becomes the selection only while nothing is selected (selectedId
                // 0). An existing selection is kept, even if its id is not in the new list.
                if (adapter != null && i == 0 && adapter.selectedId == 0) {
                    adapter.selectedId = info.resId;
                }
                this.itemInfos.add(itemInfo);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (recyclerView != null) {
            // Every reload moves the strip back to its start.
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Per-item copy of the id, name, icon path and whether the resource type is NETWORK.
     */
    private class ItemInfo {
        private int resId;
        private String icon;
        private String name;
        private boolean network;
        public ItemInfo(int resId, String name, String icon, boolean network) {
            this.resId = resId;
            this.icon = icon;
            this.network = network;
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isNetwork() {
            return network;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNetwork(boolean network) {
            this.network = network;
        }
    }

    private class InfoAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * 0 means no selection, and binding then marks position 0.
         */
        int selectedId = 0;

        Handler handler = new Handler();

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ItemInfo info = itemInfos.get(position);

            Bitmap bitmap = infos.get(position).getIconBitmap();
            // The mark shows when the ids match, or on the first item while nothing is selected.
            // Example: with selectedId 0 only position 0 is marked; with 12 only the item whose
            // resId is 12 is marked.
            holder.selectedMark.setVisibility((selectedId == info.resId || (position == 0 && selectedId == 0)) ? View.VISIBLE : View.INVISIBLE);
            holder.icon.setImageBitmap(bitmap);

            holder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated before the listener runs, and the full rebind
                    // afterwards moves the mark from the previous item to this one.
                    selectedId = info.resId;

                    if (v instanceof FilterItemView) {
                        ((FilterItemView) v).showSelected();
                    }

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(infos.get(position), position);
                    }

                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_item_pip_info, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (itemInfos != null) {
                return itemInfos.size();
            }
            return 0;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedMark;
        ImageView icon;
        ImageView downloadMark;

        TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon_image);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            selectedMark = itemView.findViewById(R.id.iv_selected);
            downloadMark = itemView.findViewById(R.id.iv_download);
            name = itemView.findViewById(R.id.tv_name);
        }

        /**
         * Uses the given bitmap when there is one. Otherwise it loads the ItemInfo icon path from
         * assets through ScreenUtil, and clears the image when that path is null or empty.
         */
        public void bindIcon(ItemInfo info, Bitmap iconBitmap) {
            if (iconBitmap != null) {
                icon.setImageBitmap(iconBitmap);
            } else {
                if (info.getIcon() != null && !info.getIcon().isEmpty()) {
                    icon.setImageBitmap(ScreenUtil.getBitmapFromAsset(App.getInstance()
                            .getApplicationContext(), info.getIcon()));
                } else {
                    icon.setImageBitmap(null);
                }
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(PIPResInfo info, int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Updates the selection and rebinds every item. Scrolling happens only for ids above 0.
     */
    public void setSelectInfoId(int selectedId) {
        if (adapter != null) {
            adapter.selectedId = selectedId;
            adapter.notifyDataSetChanged();
        }

        if (recyclerView != null && selectedId > 0) {
            int index = indexOfResId(selectedId);

            // The offset of 0 puts the item at the start edge, whereas scrollToPosition alone only
            // brings it into view.
            recyclerView.scrollToPosition(index);
            ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(index, 0);
        }
    }
}
