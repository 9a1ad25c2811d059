/*
 * Cell for one sticker. bind first cancels any earlier Glide load on the image. It then either
 * loads an online preview with a cross-fade and placeholder or shows a local bitmap. Last, it
 * shows a badge only for a non-null sticker whose resId StickerHelper does not report as existing.
 * Click handling is set separately by the adapter.
 */
package com.velritia.collage.stickers.view;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.stickers.helpr.StickerHelper;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collagemaker.R;

public class StickerItemHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private View onlineBadge;

    private StickerInfo stickerInfo;

    public StickerItemHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.iv_image);
        onlineBadge = itemView.findViewById(R.id.view_online);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }

    public void bind(StickerInfo info) {

        stickerInfo = info;
        // Holders are recycled, so an unfinished request for an earlier sticker must be cancelled
        // before it can land in this view.
        Glide.with(App.getInstance().getApplicationContext()).clear(iconView);

        if (info != null) {

            if (info.getResType() == EResType.ONLINE) {
                // Drops the previous sticker's bitmap so it is not visible while the placeholder
                // and preview load.
                iconView.setImageBitmap(null);

                DrawableCrossFadeFactory factory =
                        new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                Glide.with(App.getInstance().getApplicationContext()).load(info.previewUrl)
                        .transition(DrawableTransitionOptions.withCrossFade(factory))
                        .apply(RequestOptions.placeholderOf(R.mipmap.gr_sticker_holder).fitCenter()).into(iconView);
            } else {
                iconView.setImageBitmap(info.getIconBitmap());
            }
        } else {
            iconView.setImageBitmap(null);
        }

        // For example, an online sticker whose resId is not found shows the badge, while a null
        // sticker or an existing one hides it.
        onlineBadge.setVisibility(info == null || StickerHelper.getInstance().isStickerExists(info.resId) ?
                View.GONE : View.VISIBLE);
    }

}
