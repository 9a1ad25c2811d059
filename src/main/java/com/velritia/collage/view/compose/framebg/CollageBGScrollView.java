/*
 * Shows a horizontal RecyclerView strip of pattern thumbnails, one StatusImageView per PatternInfo
 * in the list given to setData. The outer view owns the list and the selection entry points. The
 * inner PatternAdapter reads that list directly and keeps selectedIndex, which sets each
 * thumbnail's selected state when it is bound. A tap sets selectedIndex, tells the listener,
 * schedules a short scroll and redraws every item. setSelectedId, setSelectedIndex and
 * clearSelection change selectedIndex from outside without calling the listener, and nothing shows
 * until setData is called, since the list starts empty.
 */
package com.velritia.collage.view.compose.framebg;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collage.view.StatusImageView;
import com.velritia.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class CollageBGScrollView extends FrameLayout {

    public CollageBGScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bg_scroll_view, this, true);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Spacing is 10dp before every item except the first and 8dp after the last. A single item
        // gets 0 before it and 8dp after.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = DensityUtil.dp2px(8.0F);
                }
                outRect.left = (parent.getChildAdapterPosition(view) == 0) ? 0 : DensityUtil.dp2px(10.0F);
            }
        });
        adapter = new PatternAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * -1 matches no position, so every thumbnail is redrawn unselected.
     */
    public void clearSelection() {
        adapter.selectedIndex = -1;
        adapter.notifyDataSetChanged();
    }


    /**
     * Package-visible and replaced as a whole by setData; the adapter reads it on every bind and
     * every count.
     */
    List<PatternInfo> patterns = new ArrayList<>();
    private RecyclerView recyclerView;
    private PatternAdapter adapter;

    /**
     * Stores the given list itself, not a copy, and redraws everything. The old selectedIndex is
     * kept, so it may now point at a different pattern. Passing null shows nothing, because
     * getItemCount treats null as empty.
     */
    public void setData(List<PatternInfo> patterns) {
        this.patterns = patterns;
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(PatternSelectListener listener) {
        adapter.setItemClickListener2(listener);
    }

    /**
     * Selects the first pattern whose resId equals modeId and redraws. A null list leaves nothing
     * selected.
     */
    public void setSelectedId(int modeId) {
        adapter.selectedIndex = -1;
        if (null == patterns) {
            return;
        }
        for (int i = 0; i < patterns.size(); i++) {
            PatternInfo item = patterns.get(i);
            if (item.resId == modeId) {
                adapter.selectedIndex = i;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * The index is not checked against the list size; an index with no item just marks nothing.
     */
    public void setSelectedIndex(int index) {
        adapter.selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs layout params, so call it only after the view has been added to a parent.
     */
    public void setViewHeight(int height){
        getLayoutParams().height = height;
        requestLayout();
    }

    public interface PatternSelectListener {
        void onPatternSelected(PatternInfo info);
    }

    public class PatternAdapter extends RecyclerView.Adapter<PatternViewHolder> {
        PatternSelectListener listener;

        /**
         * -1 means no selection; every bind compares its position with this value.
         */
        int selectedIndex = -1;

        @NonNull
        @Override
        public PatternViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View itemView = layoutInflater.inflate(R.layout.view_holder_collage_bg, viewGroup, false);
            PatternViewHolder viewHolder = new PatternViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull PatternViewHolder holder, int position) {
            PatternInfo item = patterns.get(position);
            holder.imageView.setImageBitmap(item.getIconBitmap());
            holder.imageView.setSelected(selectedIndex == position);
            LogUtil.log("onBindViewHolder select = " + selectedIndex);
            // A new listener is set on every bind, and it reads the holder's position when the
            // click happens.
            holder.imageView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Uses the position at click time rather than the bound position, so it stays
                    // correct after items move.
                    selectedIndex = holder.getAdapterPosition();
                    if (null != listener) {
                        listener.onPatternSelected(patterns.get(holder.getAdapterPosition()));
                    }

                    // Item bounds come from the thumbnail's FrameLayout parent. They are measured
                    // now and used after the delay.
                    if (v.getParent() != null && v.getParent() instanceof FrameLayout) {
                        int left = ((FrameLayout) v.getParent()).getLeft();
                        int right = ((FrameLayout) v.getParent()).getRight();
                        int width = recyclerView.getWidth();
                        // For example, with an offset of 174px and a parent at left 30, 30-174<0,
                        // so the list scrolls 176px toward the start. The extra 2px go slightly
                        // past the exact offset.
                        int offset = DensityUtil.dp2px(58.0F);

                        // Scroll so the tapped item's neighbours become visible
                        new Handler().postDelayed(()-> {
                            if ((left - offset) < 0) {
                                recyclerView.smoothScrollBy(-offset - 2, 0);
                            }
                            if ((right + offset) > width) {
                                recyclerView.smoothScrollBy(offset + 2, 0);
                            }
                        }, 100);
                    }

                    // Redraws every item so the old thumbnail loses its selected state and the new
                    // one gains it.
                    notifyDataSetChanged();
                }
            });
        }

        public void setItemClickListener2(PatternSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return (patterns == null) ? 0 : patterns.size();
        }

    }

    /**
     * Holds the thumbnail found in view_holder_collage_bg; the adapter sets its bitmap, its
     * selected state and its click listener.
     */
    public class PatternViewHolder extends RecyclerView.ViewHolder {

        private StatusImageView imageView;

        public PatternViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.collage_bg_view);
        }

    }
}
