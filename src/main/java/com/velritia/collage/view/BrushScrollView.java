/*
 * Horizontal strip of brush pattern icons backed by a RecyclerView. setDataList copies the given
 * patterns into the view's own list and refreshes the adapter. The adapter keeps one selected
 * position, marks that icon selected, reports taps to the BrushSelectListener, and after a short
 * delay scrolls the strip so that an icon near either edge comes fully into view.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.util.LogUtil;
import com.velritia.collagemaker.R;

import java.util.ArrayList;

public class BrushScrollView extends FrameLayout {

    private final String logTag = "BrushScrollView";
    private RecyclerView recyclerView;
    /**
     * The view's own copy of the data, created once in initViews and changed only by setDataList,
     * so it is never null afterwards.
     */
    private ArrayList<PatternInfo> patterns;
    private BrushAdapter adapter;
    private BrushSelectListener listener;

    public BrushScrollView(Context context) {
        super(context);
        initViews();
    }

    public BrushScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BrushScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.brush_resource_scroll_view, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        patterns = new ArrayList<>();

        adapter = new BrushAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setDataList(ArrayList<PatternInfo> patterns) {
        // A null argument leaves the current list untouched, while an empty list clears the strip.
        if (patterns != null) {
            this.patterns.clear();
            this.patterns.addAll(patterns);
            LogUtil.log("setDataList count:" + patterns.size());
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(BrushSelectListener listener) {
        this.listener = listener;
    }

    public interface BrushSelectListener {
        void onPatternSelected(PatternInfo patternInfo);
    }

    private class BrushAdapter extends RecyclerView.Adapter<BrushViewHolder> {
        /**
         * Starts at 0, so the first icon shows as selected before any tap. setDataList does not
         * reset it, so after a shorter list no icon matches and none is shown selected.
         */
        private int selectedPosition = 0;

        @Override
        public int getItemCount() {
            return patterns != null ? patterns.size() : 0;
        }

        @Override
        public void onBindViewHolder(BrushViewHolder holder, int position) {
            PatternInfo info = patterns.get(position);
            holder.iconView.setImageBitmap(info.getIconBitmap());
            holder.iconView.setSelected(selectedPosition == position);

            // The lambda captures the position at bind time. Each click triggers
            // notifyDataSetChanged, which rebinds every item.
            holder.iconView.setOnClickListener((View view) -> onItemClicked(position, view));
        }

        private void onItemClicked(int position, View view) {
            selectedPosition = position;
            if (listener != null) {
                listener.onPatternSelected(patterns.get(position));
            }

            // 确保此图标全部露出
            if (view.getParent() != null && view.getParent() instanceof FrameLayout) {
                // The edges come from the icon's FrameLayout parent, which is taken to be the item
                // root inside the RecyclerView. They are read now, before the delayed scroll.
                int childLeft = ((FrameLayout) view.getParent()).getLeft();
                int childRight = ((FrameLayout) view.getParent()).getRight();
                int recyclerWidth = recyclerView.getWidth();
                // A fixed width of 58 dp, converted to pixels, sets the margin that the edge
                // checks use.
                int itemWidth = DensityUtil.dp2px(58);
                // The Handler is bound to the current thread's looper, which is the UI thread in a
                // click handler, so the scroll runs there 100 ms later.
                new Handler().postDelayed(() -> scrollToShowItem(childLeft, itemWidth, childRight, recyclerWidth), 100);
            }

            // Rebinding all items moves the selected state off the old icon and onto the new one.
            notifyDataSetChanged();
        }

        private void scrollToShowItem(int childLeft, int itemWidth, int childRight, int recyclerWidth) {
            // Both checks can fire on a narrow strip. With itemWidth 174 px: childLeft 100 gives
            // 100 - 174 < 0, so it scrolls left by 176. childRight 1000 in a 1080-wide strip gives
            // 1174 > 1080, so it scrolls right by 176.
            if (childLeft - itemWidth < 0) {
                recyclerView.smoothScrollBy(-itemWidth - 2, 0);
            }
            if (childRight + itemWidth > recyclerWidth) {
                recyclerView.smoothScrollBy(itemWidth + 2, 0);
            }
        }

        @Override
        public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.view_item_brush_res, parent, false);
            return new BrushViewHolder(view);
        }
    }

    private class BrushViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        public BrushViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_main_view);
        }
    }
}
