/*
 * Shows poster layouts as a horizontal RecyclerView strip of thumbnails. setPosterData copies the
 * layouts into styleList and builds a matching StyleItem for each one in itemList; the item count
 * comes from itemList, while binding reads styleList. The adapter sizes each cell from the
 * layout's width-to-height ratio and marks the cell whose resId matches selectedResId. A tap
 * stores that resId, reports the layout and its position to OnStyleSelectListener, and rebinds the
 * whole strip. setSelectInfoId sets the selection from outside and scrolls to it.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.ui.custom.filter.view.FilterItemView;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PosterStyleScrollView extends FrameLayout {

    public void setListener(OnStyleSelectListener listener) {
        this.listener = listener;
    }

    private class StyleItem {
        private int resId;
        private String name;
        private boolean network;

        /**
         * The name field stores iconName; the name argument is not kept, so getName returns the
         * icon asset name.
         */
        public StyleItem(int resId, String name, String iconName, boolean isNetwork) {
            this.resId = resId;
            this.name = iconName;
            this.network = isNetwork;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isNetwork() {
            return network;
        }

        public void setNetwork(boolean network) {
            this.network = network;
        }
    }

    private class StyleViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView selectedMark;
        ImageView downloadMark;
        FrameLayout styleContainer;

        public StyleViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_icon_image);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            selectedMark = itemView.findViewById(R.id.iv_selected);
            downloadMark = itemView.findViewById(R.id.iv_download);
            styleContainer = itemView.findViewById(R.id.style_view);
        }

        /**
         * Uses the given bitmap when there is one; otherwise it loads the asset named by getName,
         * and with no name it clears the icon.
         */
        public void bindIcon(StyleItem item, Bitmap iconBmp) {
            if (iconBmp != null) {
                icon.setImageBitmap(iconBmp);
                return ;
            }

            if (item.getName() != null && !item.getName().isEmpty()){
                iconBmp = ScreenUtil.getBitmapFromAsset(App.getInstance().getApplicationContext(), item.getName());
                icon.setImageBitmap(iconBmp);
            } else {
                icon.setImageBitmap(null);
            }

        }
    }

    private class StyleAdapter extends RecyclerView.Adapter<StyleViewHolder> {

        /**
         * resId of the selected layout; 0 marks nothing when no layout has that id.
         */
        int selectedResId = 0;
        final int itemSize = DensityUtil.dp2px(100);
        final int itemHeight = (int) (itemSize * 3 / 4f);

        @Override
        @NotNull
        public StyleViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_poster_style, viewGroup, false);
            return new StyleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StyleViewHolder holder, int position) {
            TPhotoComposeInfo info = styleList.get(position);
            Bitmap iconBmp = info.getIconBitmap();
            holder.selectedMark.setVisibility(selectedResId == info.resId ? View.VISIBLE : View.INVISIBLE);

            // Casting to FrameLayout.LayoutParams requires the container's parent to be a
            // FrameLayout in view_item_poster_style.
            FrameLayout.LayoutParams params = (LayoutParams) holder.styleContainer.getLayoutParams();
            // Height stays itemSize and width follows the layout's ratio. With itemSize 300 px and
            // a 3:4 layout, the width is 225.
            params.width = info.width == info.height ? itemSize : (int) (itemSize * 1.0f * info.width / info.height);
            params.height = itemSize;
            holder.styleContainer.requestLayout();
            holder.icon.setImageBitmap(iconBmp);

            holder.icon.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    selectedResId = info.resId;
                    if (view instanceof FilterItemView) {
                        ((FilterItemView)view).showSelected();
                    }
                    if (listener != null) {
                        // Read when the click happens. It is RecyclerView.NO_POSITION (-1) if the
                        // item has no adapter position at that moment.
                        int pos = holder.getAdapterPosition();
                        listener.onStyleSelected(info, pos);
                    }
                    // Rebinding every item moves the selected mark from the old cell to the new
                    // one.
                    notifyDataSetChanged();


                }
            });
        }

        @Override
        public int getItemCount() {
            // itemList and styleList are filled together in setPosterData, so their sizes match.
            if (itemList != null)
                return itemList.size();
            return 0;
        }
    }

    public interface OnStyleSelectListener {
        void onStyleSelected(TPhotoComposeInfo info, int index);
    }
    public PosterStyleScrollView(Context context) {
        super(context);
        init();
    }

    public PosterStyleScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PosterStyleScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Field initializers run before the constructor bodies even though they appear later, so these
     * lists exist when init runs.
     */
    private ArrayList<TPhotoComposeInfo> styleList = new ArrayList<>();
    private ArrayList<StyleItem> itemList = new ArrayList<>();

    private RecyclerView recyclerView;
    private StyleAdapter adapter;

    private OnStyleSelectListener listener;

    private void init() {
        View.inflate(getContext(), R.layout.view_poster_scroll, this);
        initExtras();

        adapter = new StyleAdapter();

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            // Adds 5 dp on each side, so neighboring cells sit 10 dp apart.
            int spacing = ScreenUtil.dpToPx(getContext(), 5f);
            @Override
            public void getItemOffsets(Rect rect, View v, RecyclerView parent, RecyclerView.State state) {
                rect.set(spacing, 0, spacing, 0);
            }
        });
    }

    private void initExtras() {

    }

    public void setPosterData(ArrayList<TPhotoComposeInfo> list) {
        styleList.clear();
        itemList.clear();
        // A null list leaves the strip empty.
        if (list != null) {
            styleList.addAll(list);
            int count = list.size();
            for (int i = 0; i < count; i++) {
                TPhotoComposeInfo info = list.get(i);
                StyleItem item = new StyleItem(info.resId, info.getName(), info.getIcon(), info.getResType() == EResType.NETWORK);
                itemList.add(item);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            // New data always starts from the first item.
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Returns the first match, or 0 when no layout has the id, so an unknown id scrolls to the
     * first item.
     */
    private int findPositionById(int id) {
        for(int i = 0; i < styleList.size(); i++) {
            if (id == styleList.get(i).resId) {
                return i;
            }
        }
        return 0;
    }

    public void setSelectInfoId(int id) {
        if (adapter != null) {
            adapter.selectedResId = id;
            adapter.notifyDataSetChanged();
        }

        // For ids of 0 or less, only the selection is stored and the strip is not scrolled.
        if (recyclerView != null && id > 0) {
            int i = findPositionById(id);
            recyclerView.scrollToPosition(i);
            // init installs a LinearLayoutManager, so this cast holds. An offset of 0 puts the
            // item at the strip's starting edge, not just somewhere in view.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(i, 0);
        }
    }
}
