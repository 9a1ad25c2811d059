/*
 * Shows one tab in a sticker category strip: either a text title or an image, plus a lock flag and
 * a selection marker. The child views come from a layout inflated in initViews. The image setters
 * hide the title and show the image, loading URLs through Glide and clearing any Glide request
 * before setting a bitmap or resource directly. Selection changes the title colour, the marker's
 * visibility and the opacity together.
 */
package com.velritia.collage.stickers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.velritia.collage.App;
import com.velritia.collagemaker.R;

public class StickerCategoryItemView extends FrameLayout {

    private TextView titleView;
    private ImageView imageView;
    private ImageView flagView;
    private boolean flag;
    private String title;

    private View selectStateView;

    private int selectedColor;
    private int normalColor;
    private int transparentColor;
    private int littleBlackColor;

    public StickerCategoryItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public StickerCategoryItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StickerCategoryItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The image starts gone, so a fresh item shows only its title until an image setter runs.
     */
    private void initViews() {
        initColors();
        inflate(getContext(), R.layout.sticker_category_item_view, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        flagView = (ImageView) findViewById(R.id.iv_flag);
        imageView = (ImageView) findViewById(R.id.iv_image);
        imageView.setVisibility(GONE);
        selectStateView = (View) findViewById(R.id.view_select_state);
    }

    private void initColors() {
        // Selected and normal both default to black, so until a setter changes them, selection
        // differs only by the marker and the opacity.
        selectedColor = Color.BLACK;
        normalColor = Color.BLACK;
        transparentColor = getResources().getColor(R.color.transparent);
        littleBlackColor = getResources().getColor(R.color.little_black);
    }


    public void updateFlag(boolean isLock, int lockRes) {
        flagView.setVisibility(isLock ? VISIBLE : INVISIBLE);
        // Only these two icons replace the flag image; any other lockRes still toggles visibility
        // but keeps whatever image was set before.
        if (lockRes == R.mipmap.gr_pro || lockRes == R.mipmap.gr_rate_lock) {
            flagView.setImageResource(lockRes);
        }
    }

    public void showTitle() {
        titleView.setVisibility(VISIBLE);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setImage(String url) {
        titleView.setVisibility(INVISIBLE);
        imageView.setVisibility(VISIBLE);
        // An empty or null url shows the placeholder directly, without starting a Glide load.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.gr_sticker_holder);
            return;
        }

        // A 300 ms cross-fade from the placeholder into the loaded image.
        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

        com.bumptech.glide.Glide.with(App.getInstance().getApplicationContext())
                .load(url)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(factory))
                .apply(RequestOptions.placeholderOf(R.mipmap.gr_sticker_holder).fitCenter())
                .into(imageView);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Clearing first stops an earlier URL load from finishing later and overwriting this
        // bitmap.
        com.bumptech.glide.Glide.with(App.getAppContext()).clear(imageView);
        imageView.setVisibility(VISIBLE);
        titleView.setVisibility(INVISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    public void setImageResource(int image) {
        com.bumptech.glide.Glide.with(App.getAppContext()).clear(imageView);
        imageView.setImageResource(image);
        imageView.setVisibility(VISIBLE);
        titleView.setVisibility(INVISIBLE);
    }

    /**
     * Takes effect only on the next setSelected call; the current text colour is not repainted.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        titleView.setTextColor(selected ? selectedColor : normalColor);
        selectStateView.setVisibility(selected ? VISIBLE : INVISIBLE);
        // Unselected items are drawn at half opacity.
        setAlpha(selected ? 1.0f : 0.5f);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setTitle(String title) {
        // Visibility is untouched, so after an image setter has hidden the title, showTitle is
        // needed to bring it back.
        this.title = title;
        titleView.setText(title);
    }
}
