/*
 * Shows the filters of one list as a horizontal strip of preview tiles, starting with all filters
 * from FilterManager and replaced through setFilterData. items and filterInfos are filled
 * together, so one position refers to the same filter in both, and thumbBitmaps, when set, holds
 * one thumbnail per position. After setFilterThumbData supplies a photo, each bind of a tile not
 * yet rendered starts a thread that runs the filter on the scaled photo and posts the result back
 * to swap into thumbBitmaps. Selection lives in the adapter's selectedId, and a tap reports the
 * FilterInfo to the FilterItemListener and nudges the strip by one tile.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.App;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterItemListener;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.BitmapScaleUtil;
import com.velritia.photoselector.util.ScreenUtil;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2;

import org.jetbrains.annotations.NotNull;

public class CVFilterScrollView extends FrameLayout {
    private ArrayList<Bitmap> iconBitmaps = new ArrayList<>();
    /**
     * Filter definitions in display order; position i here matches items and, when present,
     * thumbBitmaps.
     */
    private ArrayList<FilterInfo> filterInfos = new ArrayList<>();
    private ArrayList<FilterItem> items = new ArrayList<>();
    /**
     * Per-position thumbnail: starts as the scaled source photo and is replaced by the filtered
     * result once its thread finishes; this list is also the lock held while an entry is swapped.
     */
    private final ArrayList<Bitmap> thumbBitmaps = new ArrayList<>();
    private Bitmap placeholderBitmap;

    private ArrayList<String> names = new ArrayList<>();
    private String lastName;
    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private FilterItemListener listener;

    public CVFilterScrollView(Context context) {
        super(context);
        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.view_filter_scroll, this);
        // Filters load before the adapter and recycler view exist, so setFilterData skips its
        // refresh and scroll on this first call.
        loadFilters();

        adapter = new FilterAdapter();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The first tile gets triple spacing on its left, 18 dp instead of 6 dp, and every
            // tile keeps 6 dp on its right, so neighbours sit 12 dp apart.
            int spacing = ScreenUtil.dpToPx(getContext(), 6);
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // getChildAdapterPosition gives the tile's adapter position, so the extra inset
                // applies only to position 0.
                int count = parent.getChildAdapterPosition(view);
                int hGap = spacing;
                if (count == 0)
                    hGap = spacing * 3;

                outRect.set(hGap, 0, spacing, 0);
            }
        });
    }

    private void loadFilters(){
        ArrayList<FilterInfo> list = FilterManager.getInstance().getFilters();
        setFilterData(list);
    }
    public void addName(String name)
    {
        lastName = name;
        names.add(name);
    }

    /**
     * Replacing the data drops all thumbnails, so tiles fall back to their icons until
     * setFilterThumbData runs again; render threads still running for the old data have their
     * results dropped, because the items and thumbnails they compare against are new objects.
     */
    public void setFilterData(ArrayList<FilterInfo> list){

        thumbBitmaps.clear();
        filterInfos.clear();
        items.clear();

        if (list != null){
            filterInfos.addAll(list);

            int count =list.size();
            for (int i = 0; i < count; i++){
                FilterInfo info = list.get(i);
                // Every new item starts not ready, so once a thumbnail is supplied it gets
                // rendered for this filter.
                FilterItem item = new FilterItem(info.getFilterId(), info.getName(), info.getIcon(), false);

                items.add(item);
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();

        // New data always starts the strip back at the first filter.
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);

    }

    /**
     * Makes one scaled copy of the photo (200, 200 passed to BitmapScaleUtil) and stores that same
     * bitmap at every position, marking each item not ready so the next bind of each tile starts
     * rendering it. Call after setFilterData, since the loop sizes itself from filterInfos and
     * indexes items in step. A null bitmap keeps the current thumbnails and only refreshes.
     */
    public void setFilterThumbData(Bitmap bitmap){

        if (bitmap != null){
            Bitmap thumbBmp = BitmapScaleUtil.scaleBitmap(bitmap, 200, 200);

            thumbBitmaps.clear();
            for (int i = 0; i < filterInfos.size(); i++){
                thumbBitmaps.add(thumbBmp);
                items.get(i).setThumbReady(false);
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Per-tile display state; thumbReady means the tile may show its entry in thumbBitmaps instead
     * of the filter icon.
     */
    private class FilterItem {
        private  int filterId;
        private String name;
        private String iconPath;
        private boolean highlighted = false;
        private boolean thumbReady;
        public FilterItem(int filterId, String name, String iconPath, boolean thumbReady) {
            this.filterId = filterId;
            this.name = name;
            this.iconPath = iconPath;
            this.thumbReady = thumbReady;
        }

        public String getIconPath() {
            return iconPath;
        }
        public boolean isHighlighted() {
            return highlighted;
        }

        public String getName(){
            return name;
        }
        public boolean isThumbReady(){
            return thumbReady;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setThumbReady(boolean thumbReady) {
            this.thumbReady = thumbReady;
        }
    }
    private class FilterViewHolder extends RecyclerView.ViewHolder{
        FilterItemView itemView;

        public FilterViewHolder(View view)
        {
            super(view);
            itemView = view.findViewById(R.id.item_filter);
            itemView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        /**
         * Image choice: the given bitmap if any, else the asset named by iconPath, else the image
         * is cleared so a recycled tile keeps no old picture.
         */
        public void bind(FilterItem item, Bitmap b)
        {
            itemView.getTitleView().setText(item.getName());
            if (b != null)
                itemView.getImageView().setImageBitmap(b);
            else if (item.getIconPath() != null && item.getIconPath().isEmpty() == false) {
                Bitmap bmp = ScreenUtil.getBitmapFromAsset(App.getInstance().getApplicationContext(), item.getIconPath());
                itemView.getImageView().setImageBitmap(bmp);
            }
            else{
                itemView.getImageView().setImageBitmap(null);
            }
        }

        /**
         * An empty code gives a black title; any other must parse with Color.parseColor or it
         * throws.
         */
        public void setTitleBackground(String colorCode)
        {
            if (TextUtils.isEmpty(colorCode)) {
                itemView.getTitleView().setBackgroundColor(Color.BLACK);
            } else {
                int colorId = Color.parseColor(colorCode);
                itemView.getTitleView().setBackgroundColor(colorId);
            }
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        /**
         * Groups 110 and 109 pass the glitch program at the filter's current level with a last
         * argument of 1.0f; every other group passes its common filter info with 0.9f.
         */
        private Bitmap applyFilter(FilterInfo filterInfo, Bitmap src){
            if (filterInfo.getGroupId() == 110 || filterInfo.getGroupId() == 109) {
                return b_2.e(getContext(), src, filterInfo.getGlitchProgram(filterInfo.getFilterLevel()), 1.0f);
            } else {
                return b_2.b(getContext(), src, filterInfo.getCommonFilterInfo(),0.9f);
            }
        }
        @NotNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.filter_item_view, parent, false);
            return new FilterViewHolder(v);
        }
        /**
         * Filter id of the selected tile; 0 until a tap or setSelectInfoId sets it.
         */
        int selectedId = 0;
        /**
         * Created with the adapter on the thread that builds the view, so work posted by render
         * threads runs back on that thread.
         */
        Handler handler = new Handler();
        @Override
        public void onBindViewHolder(@NotNull FilterViewHolder holder, int position)
        {
            FilterItem item = items.get(position);
            // Until a thumbnail exists the tile shows the filter's own icon image.
            Bitmap iconImage = filterInfos.get(position).getIconImage();
            Bitmap b = iconImage;
            int decodeIndex = -1;

            // With thumbnails present, b becomes the source thumbnail and decodeIndex marks this
            // position as one that can be rendered.
            if (position < thumbBitmaps.size()){
                b = thumbBitmaps.get(position);
                decodeIndex = position;
            }
            // The first tile is marked ready at once, so it shows the source thumbnail unchanged
            // and never starts a render thread.
            if (position == 0) {
                item.setThumbReady(true);
            }
            // Starts a render only for a tile that has a source thumbnail and is not yet ready;
            // e.g. after setFilterThumbData, binding position 3 starts a thread while position 0
            // does not.
            if (decodeIndex != -1 && b != null && item.isThumbReady() == false) {

                Bitmap sourceBitmap = b;
                FilterInfo filterInfo = filterInfos.get(position);
                Thread t = new Thread(new Runnable() {
                    private int index;
                    {
                        index = position;
                    }

                    // Holders are recycled while the thread runs, so the bitmap is set only if
                    // this holder still shows the same position.
                    private void applyBitmap(FilterViewHolder holder, Bitmap bitmap){
                        if (holder.getAdapterPosition() == index)
                            holder.itemView.getImageView().setImageBitmap(bitmap);
                    }
                    @Override
                    public void run()
                    {
                        Bitmap filteredBmp = applyFilter(filterInfo, sourceBitmap);

                        // If the filter call returns null the source thumbnail is kept, so the
                        // tile still ends up ready.
                        Bitmap newThumbBitmap = filteredBmp != null ? filteredBmp : sourceBitmap;
                        handler.post(() -> {
                            // The result is applied only if the lists still hold the same source
                            // bitmap and the same item at this index; a later setFilterData or
                            // setFilterThumbData replaces those objects, so stale results are
                            // dropped.
                            if (index < thumbBitmaps.size() && thumbBitmaps.get(index) == sourceBitmap
                                    && index < items.size() && items.get(index) == item){
                                item.setThumbReady(true);
                                // Removing and re-adding at the same index swaps in the filtered
                                // bitmap, so later binds of this position reuse it without
                                // rendering again.
                                synchronized (thumbBitmaps) {
                                    thumbBitmaps.remove(index);
                                    thumbBitmaps.add(index, newThumbBitmap);
                                }
                                applyBitmap(holder, newThumbBitmap);
                            }
                        });
                    }
                });
                t.start();
            }

            // A ready tile shows b, the rendered or source thumbnail; a tile still rendering shows
            // its icon until the posted result replaces it.
            holder.bind(item, item.isThumbReady() ? b : iconImage);

            if (selectedId ==  item.filterId){
                holder.itemView.showSelected();
            }
            else
                holder.itemView.hideSelected();

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                // Moves the strip by one tile width plus gap toward the tapped tile: forward when
                // its right edge is past the middle, otherwise back when its left edge is before
                // it. E.g. width 1000 px, middle 500: a tile spanning 560 to 700 scrolls forward,
                // one spanning 100 to 240 scrolls back.
                private void scrollToCenter(int right, int parentWidth, int childWidth, int hGap, int left)
                {

                    int parentCenter = parentWidth / 2;
                    if (right > parentCenter){
                        recyclerView.smoothScrollBy(childWidth + hGap, 0);
                    }
                    else if (left < parentCenter){
                        recyclerView.smoothScrollBy(-(childWidth + hGap), 0);
                    }
                }
                @Override
                public void onClick(View v)
                {
                    // Highlights the tapped tile at once, before the full refresh below redraws
                    // the selection.
                    if (v instanceof FilterItemView){
                        ((FilterItemView)v).showSelected();
                    }

                    // The listener is told even when the tapped filter is already selected; only
                    // the scroll and refresh are skipped then.
                    if (listener != null){
                        listener.onFilterSelected(filterInfos.get(position), position);
                    }

                    if (selectedId == item.filterId) return;

                    selectedId = item.filterId;

                    // Edges and widths are read at tap time; the 50 dp tile width and 5 dp gap are
                    // fixed values, not measured ones.
                    int left = v.getLeft();
                    int right = v.getRight();
                    int parentWidth = recyclerView.getWidth();
                    int w0 = ScreenUtil.dpToPx(getContext(), 50);
                    int hGap = ScreenUtil.dpToPx(getContext(), 5);
                    // The scroll runs 100 ms later, after the refresh below has been requested.
                    handler.postDelayed(() -> scrollToCenter(right, parentWidth, w0, hGap, left), 100);


                    // Rebinds all tiles so the old selection loses its highlight and the new one
                    // gains it.
                    notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount()
        {
         return items != null ? items.size() : 0;
        }
    }


    public CVFilterScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CVFilterScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setListener(FilterItemListener listener){
        this.listener = listener;
    }

    /**
     * Sets the selection from outside and redraws; unlike a tap, it does not call the listener or
     * scroll.
     */
    public void setSelectInfoId(int id)
    {
        if (adapter != null){
            adapter.selectedId = id;
            adapter.notifyDataSetChanged();
        }
    }
}
