/*
 * Header row for a sticker section: it shows the section title and, when marked locked, puts a
 * 16dp lock icon before white text on a red rounded background; unlocked headers get dark text, no
 * icon and a transparent background.
 */
package com.velritia.collage.stickers.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

public class StickerHeaderHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private FrameLayout lockContainer;

    public StickerHeaderHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        lockContainer = (FrameLayout) itemView.findViewById(R.id.tv_bg_container);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setLocked(boolean locked){
        //show lock icon
        Resources resource = lockContainer.getContext().getResources();
        Drawable lockDrawable = resource.getDrawable(R.mipmap.gr_ad_video_lock);
        int size = DensityUtil.dp2px(16f);
        // setCompoundDrawables draws using the drawable's own bounds, so without this 16dp square
        // the icon would not be drawn at the intended size.
        lockDrawable.setBounds(0,0,size,size);
        titleView.setCompoundDrawables(locked ? lockDrawable : null, null,null,null);
        titleView.setTextColor(titleView.getContext().getResources().getColor(locked ? R.color.white : R.color.black_22));
        //show lock icon background
        if(locked){
            // The red background goes on the container around the title, so the whole label area
            // is tinted, not only the text.
            lockContainer.setBackgroundResource(R.drawable.bg_corner_red);
        }else{
            lockContainer.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
