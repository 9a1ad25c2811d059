/*
 * Sectioned adapter where each category is a section: a header followed by its listArray stickers
 * as rows, with footers turned off. Headers show the category name and a lock state derived from
 * the VIP flag and FilterUnlocker. Rows are bound through StickerItemHolder, and row taps go to
 * the StickerClickListener given to setListener. setCategories swaps the backing list and forces a
 * full rebind.
 */
package com.velritia.collage.stickers.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.helpr.FilterUnlocker;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collagemaker.R;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

public class StickerLibraryAdapter extends SectionedRecyclerViewAdapter<StickerHeaderHolder, StickerItemHolder, RecyclerView.ViewHolder> {

    /**数据项*/
    private ArrayList<StickerCategoryInfo> categories;
    /**
     * This is read at tap time, so a listener set after rows are bound still receives their
     * clicks.
     */
    private StickerClickListener listener;

    public StickerLibraryAdapter(ArrayList<StickerCategoryInfo> items){

        this.categories = items;
    }

    @Override
    protected int getSectionCount() {
        return categories != null ? categories.size():0;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // Returns 0 for a null category list, a section index past the end, or a category with no
        // sticker list, so the base adapter is never asked for rows that are not there.
        return categories != null && section < categories.size() &&
                categories.get(section).listArray != null ?
                categories.get(section).listArray.size():0;
    }

    @Override
    protected void onBindItemViewHolder(StickerItemHolder holder, int section, int row) {
        // Any lookup failure, such as a row past the end of a shorter list, falls back to binding
        // null, which leaves a blank cell with the badge hidden.
        try{
            final StickerInfo sticker = categories.get(section).listArray.get(row);
            holder.bind(sticker);
            // A fresh listener on each bind makes a recycled holder report the sticker it now
            // shows rather than an earlier one.
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onStickerClick(sticker);
                    }
                }
            });
        }catch (Exception e){
            holder.bind(null);
        }
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected StickerItemHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_sticker_res_holder, parent, false);
        return new StickerItemHolder(view);
    }

    @Override
    protected StickerHeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_stickerinfo, parent, false);
        return new StickerHeaderHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(StickerHeaderHolder header, int section) {
        StickerCategoryInfo info = categories.get(section);
        header.setTitle(info.getDisplayName());
        header.setLocked(isLocked(info));
    }

    public void setCategories(ArrayList<StickerCategoryInfo> categories){
        this.categories = categories;

        notifyDataSetChanged();
    }

    private boolean isLocked(StickerCategoryInfo info){
        if(info == null){
            return false;
        }

        // Locked only when the category is VIP and its listId has not been unlocked; a free
        // category or an unlocked VIP one shows a plain header.
        return info.isVip && !FilterUnlocker.getInstance().hasStickerUnlock(info.listId);
    }

    public void setListener(StickerClickListener listener){
        this.listener = listener;
    }

    public interface StickerClickListener{

        void onStickerClick(StickerInfo info);

    }
}
