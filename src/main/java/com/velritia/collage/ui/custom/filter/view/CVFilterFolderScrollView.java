/*
 * Shows filter groups as a horizontal strip of folder tiles and reports taps to a
 * FilterFolderListener. setGroupInfos copies the given groups into groupInfos and appends an entry
 * with groupId -200, which the adapter binds as a "more" tile that fires onAllClick instead of
 * onFilterClick. Each ordinary tile asks FilterManager whether its group is already downloaded
 * and, if not, shows a lock, rate or download badge based on the group flags and FilterUnlocker.
 * scrollToGroup looks a group up in the same list and brings its tile to the start of the strip.
 */
package com.velritia.collage.ui.custom.filter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.collage.filter.FilterGroup;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.ui.SingleClickListener;
import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

import java.util.ArrayList;

public class CVFilterFolderScrollView extends FrameLayout {
    private final String tag = CVFilterFolderScrollView.class.getSimpleName();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Groups in display order; adapter positions index straight into this list, and once a
     * non-null list has been set its last entry is the -200 "more" entry.
     */
    private ArrayList<FilterGroup> groupInfos = new ArrayList<>();
    private GroupAdapter adapter;
    private RecyclerView recyclerView;
    private FilterFolderListener itemClickListener;
    public CVFilterFolderScrollView(Context context) {
        super(context);
        initViews();
    }

    // 마지막에 "더 보기" 항목(-200) 추가
    private void addAllGroup(){
        // The group keeps its defaults apart from the id; the -200 branch of onBindViewHolder
        // reads only groupId, so no image or name is needed.
        FilterGroup group = new FilterGroup();
        group.groupId = -200;
        groupInfos.add(group);
    }
    /**
     * Returns the index of the first group with the given id, or 0 when none matches, so an
     * unknown id scrolls to the first tile.
     */
    private int findGroupPosition(int groupId){
        for (int i = 0; i < groupInfos.size(); i++){
            if (groupId == groupInfos.get(i).groupId){
                return i;
            }
        }

        return 0;
    }
    private void initViews()
    {
        // The layout must be inflated into this view before findViewById can find the recycler
        // view below.
        inflate(getContext(), R.layout.view_folder_filter_scroll, this);
        onLayoutInflated();
        adapter = new GroupAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.folder_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Adds 5 dp on both sides of each tile, so neighbouring tiles sit 10 dp apart and the
            // first and last tiles are inset by 5 dp.
            int spacing = ScreenUtil.dpToPx(getContext(), 5);
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(spacing, 0, spacing, 0);
            }
        });

    }

    private void onLayoutInflated(){


    }

    /**
     * Rebinding re-reads download and unlock state, so calling this after a group is downloaded or
     * unlocked updates the badges.
     */
    public void notifyGroupsChanged(){
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    public void scrollToGroup(int groupId)
    {
        // Ids of zero or below are ignored, which includes the -200 "more" entry.
        if (recyclerView == null || groupId <= 0) return;

        int pos = findGroupPosition(groupId);
        recyclerView.scrollToPosition(pos);

        // 스크롤 오프셋 정렬
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // scrollToPosition only makes the tile visible; scrolling to it with offset 0 then pins
        // its left edge to the start of the strip, e.g. the group at index 4 becomes the first
        // visible tile when enough tiles follow it.
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    /**
     * A null list leaves the strip empty with no "more" tile, while an empty list still yields a
     * single "more" tile; either way the adapter is refreshed.
     */
    public void setGroupInfos( ArrayList<FilterGroup> groups){
        groupInfos.clear();
        if (groups != null) {
            groupInfos.addAll(groups);
            addAllGroup();
        }

        notifyGroupsChanged();
    }

    public void setItemClickListener(FilterFolderListener listener){
        this.itemClickListener = listener;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder{
        FilterItemView itemView;

        public GroupViewHolder(View view)
        {
            super(view);
            itemView = view.findViewById(R.id.item_filter);
            // Center-crop fills the tile image whatever the source aspect ratio.
            itemView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {
        /**
         * True when a group that is not downloaded either needs a rating the user has not given
         * yet or is locked; a null group gives false.
         */
        private boolean shouldShowRate(FilterGroup group, boolean downloaded) {
            return !downloaded
                    && group != null
                    && ((group.needRate && !vip.VipChecker.RateDialogHelper.hasRated(getContext()))
                    || isLocked(group));
        }

        /**
         * A group is locked only when it is recommended and FilterUnlocker has no unlock recorded
         * for its id.
         */
        private boolean isLocked(FilterGroup group) {
            return group.isRecommended
                    && !FilterUnlocker.getInstance()
                    .hasFilterUnlock(group.groupId);
        }


        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.filter_folder_item_view, null);
            GroupViewHolder holder = new GroupViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position)
        {
              FilterGroup group = groupInfos.get(position);

            // The -200 entry added by addAllGroup is bound as the more tile and opens the full
            // list through onAllClick.
            if (group.groupId == -200) {
                holder.itemView.showMoreButton();
                holder.itemView.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        if (itemClickListener != null){
                            itemClickListener.onAllClick();
                        }
                    }
                });
            }
            else{

                // Download state drives the badge below: a group FilterManager already holds shows
                // no badge at all.
                boolean downloaded = FilterManager.getInstance().hasGroupId(group.groupId);
                holder.itemView.hideMoreButton();
                // Remote images, either an http URL or an ONLINE resource, load through Glide with
                // a small placeholder while fetching.
                if (group.imageName.startsWith("http") || group.resType == EResType.ONLINE){

                    Glide.with(holder.itemView.getImageView()).load(group.imageName)
                            .apply(RequestOptions.placeholderOf(R.mipmap.gr_filter_holder_small))
                            .into(holder.itemView.getImageView());
                } else {
                    // 로컬 이미지 처리
                    Glide.with(holder.itemView.getImageView()).clear(holder.itemView.getImageView());
                    // The Glide clear just before matters on a recycled holder: it cancels any
                    // pending remote load that would otherwise replace this local bitmap later.
                    holder.itemView.getImageView().setImageBitmap(group.getBitmap());
                }
                holder.itemView.hideSelected();

                holder.itemView.getTitleView().setText(group.groupName);

                // Without a color the title uses the default background image; a set color must be
                // a format Color.parseColor accepts, such as #RRGGBB, or binding throws
                // IllegalArgumentException.
                if (TextUtils.isEmpty(group.backgroundColor)) {
                    holder.itemView.getTitleView().setBackgroundResource(R.mipmap.gr_bg_text);

                } else {
                    int bg = Color.parseColor(group.backgroundColor);
                    holder.itemView.getTitleView().setBackgroundColor(bg);
                }

                // 아이콘 처리
                if (downloaded) {
                    // 다운로드 완료 상태면 모두 숨김
                    holder.itemView.getIvRate().setVisibility(INVISIBLE);
                    holder.itemView.getIvDownload().setVisibility(INVISIBLE);
                } else if (shouldShowRate(group, downloaded)) {
                    // 등급 아이콘 표시
                    holder.itemView.getIvRate()    .setVisibility(VISIBLE);
                    holder.itemView.getIvDownload().setVisibility(INVISIBLE);
                    // 잠금 여부에 따라 다른 아이콘
                    if (isLocked(group)) {
                        // A locked group takes the lock image even when it also needs a rating,
                        // since isLocked is checked first.
                        holder.itemView.getIvRate()
                                .setImageResource(R.mipmap.gr_lock);
                    } else {
                        holder.itemView.getIvRate()
                                .setImageResource(R.mipmap.gr_rate);
                    }
                } else {
                    // 다운로드 아이콘
                    holder.itemView.getIvRate()    .setVisibility(INVISIBLE);
                    // Reached when the group is not downloaded, needs no pending rating and is not
                    // locked.
                    holder.itemView.getIvDownload().setVisibility(VISIBLE);
                }

                // The listener receives the group captured at bind time for this position.
                holder.itemView.setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        if (itemClickListener != null){
                            itemClickListener.onFilterClick(group);
                        }
                    }
                });

            }

        }

        @Override
        public int getItemCount()
        {
            return groupInfos != null ? groupInfos.size() : 0;
        }
    }

    /**
     * Used when the view is inflated from XML; every constructor runs initViews, so the strip is
     * set up however the view is created.
     */
    public CVFilterFolderScrollView(Context context, AttributeSet attrs){
        super(context,attrs);
        initViews();
    }

    public CVFilterFolderScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Tap callbacks: onFilterClick for an ordinary group tile, onAllClick for the -200 more tile.
     */
    public interface FilterFolderListener {
        void onFilterClick(FilterGroup group);
        void onAllClick();
    }
}
