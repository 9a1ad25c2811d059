/*
 * Shows a fixed palette of round color swatches in a seven-column grid and keeps track of which
 * one is selected. The constructors fill the palette and then build the RecyclerView and its
 * adapter, which reads colors straight from the palette by position. The selected index lives in
 * the adapter. Clicks, setSelectedColor and clearSelection all change it and then redraw every
 * swatch with notifyDataSetChanged. A click reports its color to ColorItemClickListener and moves
 * the selection, but only while a listener is set.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.util.DensityUtil;
import com.velritia.collage.view.ColorCircleItemView;
import com.velritia.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class ColorCircleItemRecyclerView extends FrameLayout {

    private RecyclerView recyclerView;
    /**
     * List positions are adapter positions, so the order here is the order on screen and the
     * indices setSelectedColor matches.
     */
    private List<Integer> colors = new ArrayList<>();
    private ColorItemAdapter colorAdapter;
    private ColorItemClickListener colorClickListener;

    /**
     * -1 matches no position, so every swatch is bound as not selected.
     */
    public void clearSelection() {
        colorAdapter.selectedPosition = -1;
        colorAdapter.notifyDataSetChanged();
    }

    public interface ColorItemClickListener {
        void onColorClick(int color);
    }

    /**
     * With a null listener, clicks neither report a color nor change the selection.
     */
    public void setColorItemClickerListener(ColorItemClickListener listener) {
        colorClickListener = listener;
    }

    private void initRecyclerView() {
        // Inflating with this as root attaches the layout's children to this frame, so
        // findViewById can find the RecyclerView inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.recycler_view_color_circle_item, this);
        recyclerView = findViewById(R.id.recycle_view_color);
        // Seven spans per row, so the 42 palette entries fill six full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 7.5dp on the left and right and 6.25dp on the top and bottom, so
                // neighbouring swatches sit 15dp apart across and 12.5dp apart down.
                outRect.set(DensityUtil.dp2px(7.5f), DensityUtil.dp2px(6.25f), DensityUtil.dp2px(7.5f), DensityUtil.dp2px(6.25f));
            }
        });
        colorAdapter = new ColorItemAdapter();
        recyclerView.setAdapter(colorAdapter);
    }

    /**
     * Six-digit strings give fully opaque colors, which setSelectedColor later compares against as
     * exact int values.
     */
    private void initColors() {
        colors.add(Color.parseColor("#000000"));
        colors.add(Color.parseColor("#FFFFFF"));
        colors.add(Color.parseColor("#BDCDDB"));
        colors.add(Color.parseColor("#6082A8"));
        colors.add(Color.parseColor("#71AD9E"));
        colors.add(Color.parseColor("#98C189"));
        colors.add(Color.parseColor("#6B8663"));
        colors.add(Color.parseColor("#FAE8BA"));
        colors.add(Color.parseColor("#FCE878"));
        colors.add(Color.parseColor("#EEB736"));
        colors.add(Color.parseColor("#DE7A5C"));
        colors.add(Color.parseColor("#AE2928"));
        colors.add(Color.parseColor("#DD655D"));
        colors.add(Color.parseColor("#F2D3CE"));
        colors.add(Color.parseColor("#AC8A68"));
        colors.add(Color.parseColor("#DAD2CF"));
        colors.add(Color.parseColor("#E7DBEF"));
        colors.add(Color.parseColor("#979797"));
        colors.add(Color.parseColor("#979797"));
        colors.add(Color.parseColor("#D9D9D9"));
        colors.add(Color.parseColor("#F0F0F0"));
        colors.add(Color.parseColor("#DDCBB1"));
        colors.add(Color.parseColor("#C7B9A9"));
        colors.add(Color.parseColor("#DDCB9F"));
        colors.add(Color.parseColor("#FDD9BD"));
        colors.add(Color.parseColor("#F7F1ED"));
        colors.add(Color.parseColor("#F0DBD8"));
        colors.add(Color.parseColor("#A67C81"));
        colors.add(Color.parseColor("#DF9786"));
        colors.add(Color.parseColor("#E3C0B5"));
        colors.add(Color.parseColor("#FFBE9E"));
        colors.add(Color.parseColor("#DE7A5C"));
        colors.add(Color.parseColor("#D5D2D3"));
        colors.add(Color.parseColor("#EAE0DC"));
        colors.add(Color.parseColor("#B3B8AE"));
        colors.add(Color.parseColor("#E6ECCD"));
        colors.add(Color.parseColor("#E6ECCD"));
        colors.add(Color.parseColor("#8A9281"));
        colors.add(Color.parseColor("#A1C4A3"));
        colors.add(Color.parseColor("#7E9879"));
        colors.add(Color.parseColor("#A5DDD0"));
        colors.add(Color.parseColor("#6DB3BD"));
    }

    /**
     * Selects the first palette position whose value equals color and scrolls to it. Example: a
     * color equal to the third entry selects position 2. A color not in the palette, including one
     * that differs only in alpha, clears the selection.
     */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.size(); i++) {
            // The Integer from the list is unboxed, so this compares values and not references.
            if (color == colors.get(i)) {
                colorAdapter.selectedPosition = i;
                colorAdapter.notifyDataSetChanged();

                recyclerView.scrollToPosition(i);
                return;
            }
        }
        clearSelection();
    }

    /**
     * Caches the swatch view from the item layout so each bind does not look it up again.
     */
    private class ColorItemViewHolder extends RecyclerView.ViewHolder {
        private ColorCircleItemView colorView;
        public ColorItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.item_color);
        }
    }

    private class ColorItemAdapter extends RecyclerView.Adapter<ColorItemViewHolder> {

        /**
         * Index of the highlighted swatch, or -1 when none is highlighted.
         */
        private int selectedPosition = -1;

        @Override
        public void onBindViewHolder(@NonNull ColorItemViewHolder holder, int position) {
            // The local copy is captured by the click listener below.
            int color = colors.get(position);
            holder.colorView.setFillColor(color);

            holder.colorView.setSelected(selectedPosition == position);
            // A new listener on each bind means a recycled holder reports the color of its current
            // position.
            holder.colorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (colorClickListener != null) {
                        colorClickListener.onColorClick(color);

                        // Reads the holder's position at click time. The list is redrawn only when
                        // the selection really moves, so clicking the selected swatch reports its
                        // color again and leaves it selected.
                        if (selectedPosition != holder.getAdapterPosition()) {
                            selectedPosition = holder.getAdapterPosition();
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        @NonNull
        @Override
        public ColorItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_color_item, parent, false);
            return new ColorItemViewHolder(view);
        }
    }

    public ColorCircleItemRecyclerView(@NonNull Context context) {
        super(context);

        // All three constructors run the same two steps: fill the palette, then build the grid.
        initColors();
        initRecyclerView();
    }

    public ColorCircleItemRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initColors();
        initRecyclerView();
    }

    public ColorCircleItemRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
        initRecyclerView();
    }
}
