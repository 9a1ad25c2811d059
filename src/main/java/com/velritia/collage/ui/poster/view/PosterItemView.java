/*
 * Finds the poster cell's card, picture, state icon, hot label and VIP badge once, when the holder
 * is built, and offers setters that switch them. The state view serves two purposes: setStateIcon
 * sets any icon, while setDownloadVisible puts in the download icon and shows or hides it.
 */
package com.velritia.collage.ui.poster.view;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collagemaker.R;

/**
 * Holder of one poster cell (view_item_poster_res_holder): the card, its picture and the state,
 * hot and VIP badges.
 */
public class PosterItemView extends RecyclerView.ViewHolder {

    private final View contentView;
    private final ImageView imageView;
    private final ImageView stateView;
    private final View hotView;
    private final View vipView;

    public PosterItemView(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.poster_card_view);
        imageView = itemView.findViewById(R.id.iv_image);
        stateView = itemView.findViewById(R.id.iv_state);
        hotView = itemView.findViewById(R.id.tv_hot);
        vipView = itemView.findViewById(R.id.iv_vip);
    }

    public View getContentView() {
        return contentView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getStateView() {
        return stateView;
    }

    public void setStateIcon(int resId) {
        stateView.setImageResource(resId);
    }

    public void setHotVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden badge gives up its space in the layout.
        hotView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVipVisible(boolean visible) {
        vipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDownloadVisible(boolean visible) {
        // The icon is set even when hiding, so a later visibility change alone shows the download
        // icon.
        stateView.setImageResource(R.mipmap.gr_download);
        stateView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
