/*
 * Round-icon sticker cell: every constructor inflates the same layout and finds the
 * CircleImageView, and setStickerInfo loads a sticker's icon into it through Glide or clears it
 * when given null.
 */
package com.velritia.collage.stickers.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.view.CircleImageView;
import com.velritia.collagemaker.R;

public class StickerScrollItemView extends FrameLayout {

    private CircleImageView iconView;

    private StickerInfo sticker;

    public StickerScrollItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public StickerScrollItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StickerScrollItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * FrameLayout's four-argument constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StickerScrollItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.sticker_scroll_item_view, this);

        iconView = findViewById(R.id.iv_icon);
    }

    /**
     * The sticker is stored before loading, so the field matches the last request even when that
     * request was null and the image was cleared.
     */
    private void setStickerInfo(StickerInfo info) {
        sticker = info;
        if (info != null) {
            Glide.with(getContext()).load(info.getIcon()).into(iconView);
        } else {
            iconView.setImageBitmap(null);
        }
    }

}
