/*
 * Two-row sticker picker: a scrolling strip of category tabs above a horizontal RecyclerView with
 * the stickers of the selected category. setCategoryListInfo copies the categories and rebuilds
 * the tabs, which loads the stickers at the remembered index. Tapping a tab updates that index,
 * moves the highlight, reloads the stickers and nudges the strip so a neighbouring tab stays in
 * view. Sticker taps reach the StickerPageDelegate through the private adapter, so setDelegate
 * must be called after construction for taps to be reported.
 */
package com.velritia.collage.stickers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.util.LogUtil;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerScrollView extends FrameLayout {

    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private HorizontalScrollView categoryScrollView;
    private LinearLayout categoryContainer;

    private final String logTag = "StickerScrollView";

    private ArrayList<StickerCategoryInfo> categoryInfos = new ArrayList<>();
    private ArrayList<StickerInfo> stickerInfos = new ArrayList<>();

    /**
     * This survives rebuilds: after setCategoryListInfo, the tab at this index is selected again
     * and its stickers are reloaded.
     */
    private int selectedCategoryIndex = 0;
    /**
     * Holds the highlighted tab so a later tap can unselect it without searching the container.
     */
    private StickerCategoryItemView selectedCategoryView;

    public StickerScrollView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public StickerScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StickerScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = 21)
    public StickerScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void rebuildCategoryViews(){
        // Old tabs are dropped first, so calling this again never duplicates tabs.
        categoryContainer.removeAllViews();
        if (categoryInfos != null) {
            int count = categoryInfos.size();
            LogUtil.log("stickerCategoryInfos.size = " + count);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);

            for (int i = 0; i < count; i++) {
                StickerCategoryInfo info = categoryInfos.get(i);
                StickerCategoryItemView view = new StickerCategoryItemView(getContext());
                view.setNormalColor(getResources().getColor(R.color.ui_font_color_white));
                view.setSelectedColor(getResources().getColor(R.color.ui_font_color_white));
                view.setSelected(selectedCategoryIndex == i);
                view.setTitle(info.getDisplayName());
                // The tag holds the tab's position, which the click listener uses to look up its
                // category.
                view.setTag(i);
                view.setOnClickListener(categoryClickListener);
                categoryContainer.addView(view,layoutParams);

                if (i == selectedCategoryIndex) {
                    selectedCategoryView = view;
                }
            }

            // If a new, shorter list leaves the index past its end, nothing is loaded and the
            // sticker row keeps its previous content.
            if (selectedCategoryIndex < categoryInfos.size()) {
                showStickers(categoryInfos.get(selectedCategoryIndex).listArray);
            }
        }
    }

    private void showStickers(List<StickerInfo> list) {
        // stickerInfos is reused, but setStickers copies it into the adapter's own list.
        stickerInfos.clear();
        if (list != null) {
            stickerInfos.addAll(list);
        }

        adapter.setStickers(stickerInfos);

        // Each category switch starts at the first sticker, not at the previous category's scroll
        // position.
        recyclerView.scrollToPosition(0);
    }

    private OnClickListener categoryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof StickerCategoryItemView &&
                    (v.getTag() instanceof Integer)) {

                int categoryIndex = (int) v.getTag();

                selectedCategoryIndex = categoryIndex;
                StickerCategoryInfo info = categoryInfos.get(categoryIndex);
                showStickers(info.listArray);
                selectedCategoryView.setSelected(false);
                v.setSelected(true);
                selectedCategoryView = (StickerCategoryItemView) v;

                int viewWidth = v.getWidth();
                int left = v.getLeft();
                int right = v.getRight();
                int hScrollX = categoryScrollView.getScrollX();
                // The strip scrolls by one tab width when the tapped tab's right edge plus one
                // more tab would pass the screen edge. For example, with width 100, right 1000,
                // scrollX 0 and screen 1080, the test gives 1100 > 1080, so the strip moves right
                // 100 px. On the left, with left 150, width 100 and scrollX 100, the test gives
                // -50 < 0, so the strip moves back 100 px.
                if (right + viewWidth - hScrollX > ScreenUtil.getScreenWidth(getContext())) {
                    // 此时屏幕向右边滑动viewWidth距离
                    categoryScrollView.smoothScrollBy(viewWidth, 0);
                } else if (left - viewWidth - hScrollX < 0) {

                    // 此时屏幕向左边滑动viewWidth距离
                    // HorizontalScrollView的scrollX的单位是px。
                    // smoothScrollBy滑动距离的单位也是px
                    categoryScrollView.smoothScrollBy(-viewWidth, 0);
                }
            }
        }
    };

    private void initViews() {
        View.inflate(getContext(), R.layout.scroll_view_sticker, this);

        categoryContainer = (LinearLayout) findViewById(R.id.ly_category);
        categoryScrollView = (HorizontalScrollView) findViewById(R.id.hsv_category);
        recyclerView = (RecyclerView) findViewById(R.id.sticker_recycleview);

        // LinearLayout.HORIZONTAL has the same value as RecyclerView's horizontal orientation
        // constant, so stickers lie in one row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));

        adapter = new StickerAdapter();
        // delegate is still null during construction, so this only clears the adapter's listener.
        adapter.setListener(delegate);
        recyclerView.setAdapter(adapter);

    }

    private StickerPageDelegate delegate;

    public RecyclerView getRecycleView() {
        return recyclerView;
    }

    public void refreshStickers() {
        if (adapter != null) {
            // Rebinding re-runs bind on the shown cells, so image and badge state are re-evaluated
            // without changing the list.
            adapter.notifyDataSetChanged();
        }
    }

    public void setCategoryListInfo(List<StickerCategoryInfo> list) {
        categoryInfos.clear();
        if (list != null) {
            categoryInfos.addAll(list);
        }
        rebuildCategoryViews();
    }

    /**
     * Only the RecyclerView's adapter is swapped; the new adapter gets no listener here, and later
     * showStickers and setDelegate calls go to it.
     */
    public void setDataAdapter(StickerAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            if (recyclerView != null) {
                recyclerView.setAdapter(this.adapter);
            }
        }
    }

    public void setDelegate(StickerPageDelegate delegate) {
        this.delegate = delegate;

        // The adapter keeps its own delegate field, so setting the outer field alone would not
        // reach sticker taps.
        adapter.setListener(delegate);
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerItemHolder> {

        private ArrayList<StickerInfo> stickers;
        /**
         * This shadows the outer delegate field and is set only through setListener.
         */
        StickerPageDelegate delegate;

        public StickerAdapter() {
            stickers = new ArrayList<>();
        }

        public StickerAdapter(ArrayList<StickerInfo> ss) {
            stickers = new ArrayList<>();
            if (ss != null) {
                stickers.addAll(ss);
            }
        }

        @Override
        public void onBindViewHolder(StickerItemHolder holder, int position) {
            final StickerInfo sticker = stickers.get(position);
            holder.bind(sticker);

            holder.setOnItemClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null delegate, the tap is only logged.
                    LogUtil.log("setOnClickedListener info = " + sticker.resId);

                    if (null != delegate) {
                        delegate.onStickerSelected(sticker);
                    }
                }
            });
        }

        @Override
        public StickerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_sticker_res_holder, parent, false);
            return new StickerItemHolder(view);
        }

        public void setListener(StickerPageDelegate listener) {
            this.delegate = listener;
        }

        @Override
        public int getItemCount() {
            if (stickers != null) {
                return stickers.size();
            }

            return 0;
        }

        /**
         * Copies the given list, so the caller may clear or reuse its own list afterwards.
         */
        public void setStickers(ArrayList<StickerInfo> stickers) {
            if (this.stickers == null) {
                this.stickers = new ArrayList<>();
            }

            this.stickers.clear();

            if (stickers != null) {
                this.stickers.addAll(stickers);
            }

            notifyDataSetChanged();
        }
    }

}
