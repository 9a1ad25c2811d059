/*
 * Colour panel for a text sticker with two tabs, a preset colour list and a value selector, plus a
 * straw button. Picks from either picker go to the delegate tagged TYPE_ITEM or TYPE_VALUE. The
 * owner then calls updateSelection with the same colour and tag, so only the source picker shows a
 * selection. The tab buttons swap which picker layout is visible and which button is dark. The
 * straw button reaches the delegate only for VIP users and otherwise opens the subscription
 * screen.
 */
package com.velritia.collage.ui.custom.text;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.ui.main.SubscriptionActivity;
import com.velritia.collage.ui.poster.view.ColorCircleItemRecyclerView;
import com.velritia.collage.ui.poster.view.ColorValueSelectorView;
import com.velritia.collagemaker.R;

import vip.VipChecker;

public class TextStickerColorView extends FrameLayout implements ColorCircleItemRecyclerView.ColorItemClickListener,
        ColorValueSelectorView.ColorValueSelectorDelegate, View.OnClickListener {

    /**
     * Tags naming the picker a colour came from; any value other than TYPE_ITEM or TYPE_VALUE,
     * such as TYPE_NONE, makes updateSelection clear both pickers.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_VALUE = 1;

    /**
     * Receives colour picks and straw clicks; while it is null, those events are dropped.
     */
    private TextStickerColorDelegate delegate;

    private TextView strawLabel;
    private FrameLayout strawButton;
    private FrameLayout itemButton;
    private FrameLayout valueButton;
    private TextView itemTabLabel;
    private TextView valueTabLabel;

    private FrameLayout itemListLayout;
    private FrameLayout valueLayout;

    private ColorCircleItemRecyclerView colorItemRecycler;
    private ColorValueSelectorView valueSelector;

    public TextStickerColorView(@NonNull Context context) {
        super(context);
        init();
    }

    public TextStickerColorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextStickerColorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_text_sticker_color, this);

        itemTabLabel = findViewById(R.id.tv_color_item);
        valueTabLabel = findViewById(R.id.tv_color_value);
        strawLabel = findViewById(R.id.tv_color_straw);
        itemButton = findViewById(R.id.btn_color_item);
        valueButton = findViewById(R.id.btn_color_value);
        strawButton = findViewById(R.id.btn_color_straw);

        itemButton.setOnClickListener(this);
        valueButton.setOnClickListener(this);
        strawButton.setOnClickListener(this);

        itemListLayout = findViewById(R.id.ly_color_items);
        // The preset list tab starts shown; the value layout is hidden with INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        itemListLayout.setVisibility(VISIBLE);
        colorItemRecycler = findViewById(R.id.recycle_view_color_item);
        colorItemRecycler.setColorItemClickerListener(this);

        valueLayout = findViewById(R.id.ly_color_values);
        valueLayout.setVisibility(INVISIBLE);
        valueSelector = findViewById(R.id.view_color_value_selector);
        valueSelector.setColorValueSelectorDelegate(this);

        View vProFlag = findViewById(R.id.view_pro_flag);
        // VIP status is read once here, and nothing in this class updates the pro flag afterwards.
        int noWatermark = VipChecker.isVip(getContext()) ? GONE : VISIBLE;
        vProFlag.setVisibility(noWatermark);
    }

    @Override
    public void onColorClick(int color) {
        if (delegate != null) {
            delegate.onColorChanged(color, TYPE_ITEM);
        }
    }

    @Override
    public void onColorChanged(int color) {
        if (delegate != null) {
            delegate.onColorChanged(color, TYPE_VALUE);
        }
    }

    /**
     * Keeps one picker highlighted: the source picker selects the colour and the other is cleared.
     * For example, updateSelection(c, TYPE_VALUE) selects c in the value selector and clears the
     * list's selection.
     */
    public void updateSelection(int color, int type) {
        switch (type) {
            case TYPE_ITEM:
                colorItemRecycler.setSelectedColor(color);
                valueSelector.resetSelection();
                break;
            case TYPE_VALUE:
                valueSelector.setSelectedColor(color);
                colorItemRecycler.clearSelection();
                break;
            default:
                colorItemRecycler.clearSelection();
                valueSelector.resetSelection();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_color_item:
                itemListLayout.setVisibility(VISIBLE);
                valueLayout.setVisibility(INVISIBLE);
                // The active tab's button gets the black background and the other gets the gray
                // one; the two cases mirror each other.
                itemButton.setBackgroundResource(R.drawable.bg_corner_black);
                valueButton.setBackgroundResource(R.drawable.bg_corner_gray_d8);
                break;
            case R.id.btn_color_value:
                itemListLayout.setVisibility(INVISIBLE);
                valueLayout.setVisibility(VISIBLE);
                itemButton.setBackgroundResource(R.drawable.bg_corner_gray_d8);
                valueButton.setBackgroundResource(R.drawable.bg_corner_black);
                break;
            case R.id.btn_color_straw:
                // VIP status is checked again on every tap, unlike the pro flag, which is set only
                // in init.
                if (VipChecker.isVip(getContext())) {
                    if (delegate != null) {
                        delegate.onStrawClick();
                    }
                } else {
                    // The context is cast to Activity, so this view must be inflated with an
                    // Activity context or the cast throws.
                    SubscriptionActivity.start((Activity) getContext());
                }
                break;
        }
    }

    public void setTextStickerColorDelegate(TextStickerColorDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Implemented by the owner; type is one of the TYPE_ constants, and the owner can pass it back
     * into updateSelection to sync the pickers.
     */
    public interface TextStickerColorDelegate {
        void onColorChanged(int color, int type);
        void onStrawClick();
    }
}
