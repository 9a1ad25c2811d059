/*
 * Background-editing bar that wires three tab buttons (color swatches, textures, color-value
 * picker), an eye-dropper and a close button, and forwards choices from its child lists to one
 * BGBarListener. A tab click highlights that tab's label and indicator, shows one of three
 * containers while hiding the other two, and logs an analytics event. Swatch taps and picker
 * changes both become onColorChanged. The eye-dropper opens the subscription screen for non-VIP
 * users, and every forwarding path first checks that a listener is set.
 */
package com.velritia.collage.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.Analytics;
import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.main.SubscriptionActivity;
import com.velritia.collage.ui.poster.view.ColorCircleItemRecyclerView;
import com.velritia.collage.ui.poster.view.ColorValueSelectorView;
import com.velritia.collage.ui.poster.view.TexturesRecyclerView;
import com.velritia.collagemaker.R;
import vip.VipChecker;

public class BGBarView extends RelativeLayout implements ColorCircleItemRecyclerView.ColorItemClickListener,
TexturesRecyclerView.TexturesItemClickListener, ColorValueSelectorView.ColorValueSelectorDelegate, View.OnClickListener {

    private FrameLayout colorButton;
    private FrameLayout texturesButton;
    private FrameLayout pickerButton;
    private FrameLayout eyeDropButton;
    private FrameLayout closeButton;

    /**
     * Underline markers for the three tabs; after any tab click exactly one is VISIBLE.
     */
    private View colorIndicator;
    private View texturesIndicator;
    private View pickerIndicator;

    private TextView colorLabel;
    private TextView texturesLabel;
    private TextView pickerLabel;

    /**
     * Panels for the swatch list, the texture list and the value picker; a tab click leaves only
     * one visible.
     */
    private FrameLayout colorItemContainer;
    private FrameLayout texturesContainer;
    private FrameLayout colorValueContainer;

    private ColorCircleItemRecyclerView colorItemList;
    private TexturesRecyclerView texturesList;
    private ColorValueSelectorView colorValueSelector;
    /**
     * Null until setBGSelectListener is called; events before that are dropped.
     */
    private BGBarListener bgSelectListener;

    public BGBarView(Context context) {
        super(context);
        initViews();
    }

    public BGBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BGBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout to the bar, so the findViewById calls
        // below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_bg_bar, this);

        colorButton = (FrameLayout) findViewById(R.id.btn_color);
        texturesButton = (FrameLayout) findViewById(R.id.btn_textures);
        pickerButton = (FrameLayout) findViewById(R.id.btn_picker);
        eyeDropButton = (FrameLayout) findViewById(R.id.btn_eye_drop);

        colorIndicator = findViewById(R.id.view_color_selected);
        texturesIndicator = findViewById(R.id.view_textures_selected);
        pickerIndicator = findViewById(R.id.view_picker_selected);

        colorLabel = (TextView) findViewById(R.id.tv_color);
        texturesLabel = (TextView) findViewById(R.id.tv_textures);
        pickerLabel = (TextView) findViewById(R.id.tv_picker);

        closeButton = (FrameLayout) findViewById(R.id.btn_bg_close);
        closeButton.setOnClickListener(this);

        colorButton.setOnClickListener(this);
        texturesButton.setOnClickListener(this);
        pickerButton.setOnClickListener(this);
        eyeDropButton.setOnClickListener(this);

        colorItemContainer = (FrameLayout) findViewById(R.id.container_color_item_view);
        texturesContainer = (FrameLayout) findViewById(R.id.container_textures_view);
        colorValueContainer = (FrameLayout) findViewById(R.id.container_color_value_view);

        colorItemList = (ColorCircleItemRecyclerView) findViewById(R.id.view_color_item);
        texturesList = (TexturesRecyclerView) findViewById(R.id.view_textures);
        colorValueSelector = (ColorValueSelectorView) findViewById(R.id.view_color_value);

        // The bar registers itself for all three child callbacks, which is why it implements their
        // interfaces.
        colorItemList.setColorItemClickerListener(this);
        texturesList.setTexturesItemClickListener(this);
        colorValueSelector.setColorValueSelectorDelegate(this);

        // The pro flag is set once at construction, so a later change in VIP status shows only
        // when the bar is rebuilt.
        findViewById(R.id.view_pro_flag).setVisibility(VipChecker.isVip(getContext()) ? GONE : VISIBLE);
    }

    /**
     * A swatch tap, reported the same way as a picker change.
     */
    @Override
    public void onColorClick(int color) {
        if (bgSelectListener != null) {
            bgSelectListener.onColorChanged(color);
        }
    }

    /**
     * Value changes from the picker, forwarded under the same listener method as swatch taps.
     */
    @Override
    public void onColorChanged(int color) {
        if (bgSelectListener != null) {
            bgSelectListener.onColorChanged(color);
        }
    }

    @Override
    public void onTextureSelected(PatternInfo patternInfo) {
        if (bgSelectListener != null) {
            bgSelectListener.onTextureChosen(patternInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_color:
            // Each tab case follows one pattern: its own label gets the selector color and the
            // other two get the normal color.
            colorLabel.setTextColor(getResources().getColor(R.color.ui_font_selector_color));
            texturesLabel.setTextColor(getResources().getColor(R.color.ui_font_color));
            pickerLabel.setTextColor(getResources().getColor(R.color.ui_font_color));

            colorIndicator.setVisibility(View.VISIBLE);
            texturesIndicator.setVisibility(View.INVISIBLE);
            pickerIndicator.setVisibility(View.INVISIBLE);

            colorItemContainer.setVisibility(View.VISIBLE);
            texturesContainer.setVisibility(View.INVISIBLE);
            colorValueContainer.setVisibility(View.INVISIBLE);
            Analytics.logEvent("bg_detail", "kind", "color");
            break;
        case R.id.btn_textures:
            colorLabel.setTextColor(getResources().getColor(R.color.ui_font_color));
            texturesLabel.setTextColor(getResources().getColor(R.color.ui_font_selector_color));
            pickerLabel.setTextColor(getResources().getColor(R.color.ui_font_color));

            colorIndicator.setVisibility(View.INVISIBLE);
            texturesIndicator.setVisibility(View.VISIBLE);
            pickerIndicator.setVisibility(View.INVISIBLE);

            colorItemContainer.setVisibility(View.INVISIBLE);
            texturesContainer.setVisibility(View.VISIBLE);
            colorValueContainer.setVisibility(View.INVISIBLE);
            Analytics.logEvent("bg_detail", "kind", "textures");

            break;
        case R.id.btn_picker:
            colorLabel.setTextColor(getResources().getColor(R.color.ui_font_color));
            texturesLabel.setTextColor(getResources().getColor(R.color.ui_font_color));
            pickerLabel.setTextColor(getResources().getColor(R.color.ui_font_selector_color));

            colorIndicator.setVisibility(View.INVISIBLE);
            texturesIndicator.setVisibility(View.INVISIBLE);
            pickerIndicator.setVisibility(View.VISIBLE);

            colorItemContainer.setVisibility(View.INVISIBLE);
            texturesContainer.setVisibility(View.INVISIBLE);
            colorValueContainer.setVisibility(View.VISIBLE);
            Analytics.logEvent("bg_detail", "kind", "picker");
            break;

        case R.id.btn_eye_drop:
            // For non-VIP users the context is cast to Activity, so the bar must be created with
            // an Activity context. A VIP user with no listener set gets no action and no analytics
            // event.
            if (!VipChecker.isVip(getContext())) {
                SubscriptionActivity.start((Activity) getContext());
            } else if (bgSelectListener != null) {
                Analytics.logEvent("bg_detail", "kind", "eye_drop");
                bgSelectListener.onEyeDropRequested();
            }
            break;

        case R.id.btn_bg_close:
            if (bgSelectListener != null) bgSelectListener.onBgBarCloseRequested();
            break;
        }
    }

    public void setBGSelectListener(BGBarListener listener) {
        this.bgSelectListener = listener;
    }

    /**
     * Callbacks for the host. Colors from both sources arrive through onColorChanged.
     */
    public interface BGBarListener {
        void onColorChanged(int newColor);
        void onTextureChosen(PatternInfo patternInfo);
        void onBgBarCloseRequested();
        void onEyeDropRequested();
    }

}
