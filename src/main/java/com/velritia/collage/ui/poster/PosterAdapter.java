/*
 * Binds a list of poster templates into a RecyclerView, one PosterItemView per entry. Each
 * thumbnail is drawn either from the copy PosterInfoManager already holds or from the item's icon
 * through Glide. The VIP, hot and download badges are reset on every bind, so recycled views never
 * keep an earlier item's state. Taps on the image go to the one PosterClickListener set through
 * setOnItemClickListener.
 */
package com.velritia.collage.ui.poster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velritia.collage.App;
import com.velritia.collage.helpr.HotFlagShowManager;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.view.PosterItemView;
import com.velritia.collagemaker.R;

import java.util.List;

import vip.VipChecker;

public class PosterAdapter extends RecyclerView.Adapter<PosterItemView> {

    /**
     * Backing list, kept by reference. With the no-argument constructor it stays null, and
     * getItemCount then reports 0.
     */
    private List<TPhotoComposeInfo> posters;
    private PosterClickListener itemClickListener;

    @Override
    public void onBindViewHolder(@NonNull PosterItemView holder, int position) {

        // Any failure while binding is printed and swallowed, and the holder is left as it was.
        try {
            TPhotoComposeInfo poster = posters.get(position);
            // A poster with the same resId that PosterInfoManager already stores takes priority,
            // so a stored entry shows its own bitmap instead of the list item's icon.
            TPhotoComposeInfo cachePoster = PosterInfoManager.getInstance().findPosterById(poster.resId);
            if (cachePoster == null) {
                Glide.with(holder.getImageView())
                        .load(poster.icon)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.getImageView());
                // When nothing is stored, cachePoster becomes the item itself, so the hot-badge
                // check below works on either path.
                cachePoster = poster;
            } else {
                // Cancels any Glide load still pending on this recycled view, so it cannot
                // overwrite the bitmap set next.
                Glide.with(holder.getImageView()).clear(holder.getImageView());
                holder.getImageView().setImageBitmap(cachePoster.getIconBitmap());
            }
            // The VIP badge shows only for VIP posters, and only while the user is not VIP.
            holder.setVipVisible(poster.isVip && !VipChecker.isVip(App.getAppContext()));

            holder.setDownloadVisible(false);
            //是否是热门推荐
            holder.setHotVisible(cachePoster.isHot && !HotFlagShowManager.getInstance().isPosterResAdId(cachePoster.resId));

            holder.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after binding still gets
                    // taps. The item from the list is passed, not the stored copy.
                    if (itemClickListener != null) {
                        itemClickListener.onPosterClick(poster);
                    }
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    @NonNull
    @Override
    public PosterItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View wordArtItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_poster_res_holder, parent, false);
        PosterItemView holder = new PosterItemView(wordArtItemView);
        return holder;
    }

    @Override
    public int getItemCount() {
        if (posters != null) {
            return posters.size();
        }
        return 0;
    }

    public void setOnItemClickListener(PosterClickListener posterClickListener) {
        this.itemClickListener = posterClickListener;
    }

    public interface PosterClickListener {

        void onPosterClick(TPhotoComposeInfo poster);

    }

    public PosterAdapter() {
    }

    public PosterAdapter(List<TPhotoComposeInfo> posters) {
        this.posters = posters;
    }

}
