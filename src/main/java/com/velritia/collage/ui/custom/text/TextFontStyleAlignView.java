/*
 * A panel of three text-style buttons and four alignment buttons reports each tap to a single
 * StyleAlignDelegate as an int code. Style taps only report their code. Alignment taps also
 * highlight the chosen button and reset the other three. After the first layout pass, two margins
 * are adjusted to space the alignment buttons. setTextAlign replays a click on the matching
 * button, so restoring an alignment takes the same onClick path, delegate call included.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

public class TextFontStyleAlignView extends FrameLayout implements View.OnClickListener {

    /**
     * Style codes sit in the 10s and alignment codes in the 20s, so a delegate can tell the two
     * groups apart by range.
     */
    public static final int STYLE_BOLD = 10, STYLE_ITALIC = 11, STYLE_CAPS = 12;
    public static final int ALIGN_JUSTIFY = 20, ALIGN_CENTER = 21, ALIGN_LEFT = 22, ALIGN_RIGHT = 23;

    /**
     * One callback carries both the style codes and the alignment codes.
     */
    public interface StyleAlignDelegate {
        void onStyleChanged(int styleMode);
    }

    private StyleAlignDelegate delegate;

    private ImageView justifyIcon;
    private ImageView centerIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;

    private TextView boldText;
    private TextView italicText;
    private TextView capsText;

    private FrameLayout justifyButton;
    private FrameLayout centerButton;
    private FrameLayout leftButton;
    private FrameLayout rightButton;

    private FrameLayout alignContainer;

    public TextFontStyleAlignView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TextFontStyleAlignView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TextFontStyleAlignView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The task runs via post, after layout, when the container width is known. The gap splits the
     * width left over after four 45 dp buttons into three; for example, a 420 px container with 90
     * px buttons gives a 20 px gap and a 110 px step. The center button gets one step as its start
     * margin and the right button one step as its end margin. A container narrower than four
     * buttons gives a negative gap and a step smaller than one button.
     */
    private void adjustAlignMargins() {
        alignContainer = findViewById(R.id.ly_text_align);
        alignContainer.post(() -> {
            int totalWidth = alignContainer.getWidth();
            int buttonWidth = DensityUtil.dp2px(45.0F);
            int spacing = (totalWidth - buttonWidth * 4) / 3;
            int step = buttonWidth + spacing;

            MarginLayoutParams centerParams = (FrameLayout.LayoutParams) centerButton.getLayoutParams();
            centerParams.setMarginStart(step);
            centerButton.setLayoutParams(centerParams);
            centerButton.requestLayout();

            MarginLayoutParams rightParams = (FrameLayout.LayoutParams) rightButton.getLayoutParams();
            rightParams.setMarginEnd(step);
            rightButton.setLayoutParams(rightParams);
            rightButton.requestLayout();
        });
    }

    /**
     * Only the alignment buttons change background and icon on tap. The style texts use the same
     * handler but keep their look.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_font_style_align, this);

        boldText = findViewById(R.id.tv_bold_font_style);
        italicText = findViewById(R.id.tv_ltalic_font_style);
        capsText = findViewById(R.id.tv_caps_font_style);

        justifyIcon = findViewById(R.id.img_align_both_ends);
        centerIcon = findViewById(R.id.img_align_center);
        leftIcon = findViewById(R.id.img_align_left);
        rightIcon = findViewById(R.id.img_align_right);

        boldText.setOnClickListener(this);
        italicText.setOnClickListener(this);
        capsText.setOnClickListener(this);

        justifyButton = findViewById(R.id.btn_align_both_ends);
        justifyButton.setOnClickListener(this);

        centerButton = findViewById(R.id.btn_align_center);
        centerButton.setOnClickListener(this);

        leftButton = findViewById(R.id.btn_align_left);
        leftButton.setOnClickListener(this);

        rightButton = findViewById(R.id.btn_align_right);
        rightButton.setOnClickListener(this);

        // Called last, after centerButton and rightButton are found, because the posted task reads
        // them.
        adjustAlignMargins();
    }

    @Override
    public void onClick(View v) {
        // Without a delegate, taps are ignored completely, highlight included. A setTextAlign call
        // made before the delegate is set therefore changes nothing.
        if (delegate == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_bold_font_style:
                delegate.onStyleChanged(STYLE_BOLD);
                break;

            case R.id.tv_ltalic_font_style:
                delegate.onStyleChanged(STYLE_ITALIC);
                break;

            case R.id.tv_caps_font_style:
                delegate.onStyleChanged(STYLE_CAPS);
                break;

            // Each alignment case highlights its own button background and its _dn icon and resets
            // the other three, so exactly one alignment shows as chosen.
            case R.id.btn_align_both_ends:
                delegate.onStyleChanged(ALIGN_JUSTIFY);

                justifyButton.setBackgroundResource(R.drawable.bg_corner_basic_gray_dn);
                centerButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                leftButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                rightButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);

                justifyIcon.setImageResource(R.mipmap.btn_align_both_ends_dn);
                centerIcon.setImageResource(R.mipmap.btn_align_center);
                leftIcon.setImageResource(R.mipmap.btn_align_left);
                rightIcon.setImageResource(R.mipmap.btn_align_right);


                break;

            case R.id.btn_align_center:
                delegate.onStyleChanged(ALIGN_CENTER);

                justifyButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                centerButton.setBackgroundResource(R.drawable.bg_corner_basic_gray_dn);
                leftButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                rightButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);

                justifyIcon.setImageResource(R.mipmap.btn_align_both_ends);
                centerIcon.setImageResource(R.mipmap.btn_align_center_dn);
                leftIcon.setImageResource(R.mipmap.btn_align_left);
                rightIcon.setImageResource(R.mipmap.btn_align_right);

                break;

            case R.id.btn_align_left:
                delegate.onStyleChanged(ALIGN_LEFT);

                justifyButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                centerButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                leftButton.setBackgroundResource(R.drawable.bg_corner_basic_gray_dn);
                rightButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);

                justifyIcon.setImageResource(R.mipmap.btn_align_both_ends);
                centerIcon.setImageResource(R.mipmap.btn_align_center);
                leftIcon.setImageResource(R.mipmap.btn_align_left_dn);
                rightIcon.setImageResource(R.mipmap.btn_align_right);

                break;

            case R.id.btn_align_right:
                delegate.onStyleChanged(ALIGN_RIGHT);

                justifyButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                centerButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                leftButton.setBackgroundResource(R.drawable.bg_corner_basic_gray);
                rightButton.setBackgroundResource(R.drawable.bg_corner_basic_gray_dn);

                justifyIcon.setImageResource(R.mipmap.btn_align_both_ends);
                centerIcon.setImageResource(R.mipmap.btn_align_center);
                leftIcon.setImageResource(R.mipmap.btn_align_left);
                rightIcon.setImageResource(R.mipmap.btn_align_right_dn);


                break;

            default:
                break;
        }
    }

    /**
     * Maps the platform alignment to a button click: NORMAL goes to left and OPPOSITE to right. No
     * alignment value selects justify, and any other value leaves the panel unchanged.
     */
    public void setTextAlign(Layout.Alignment align) {
        if (align == Layout.Alignment.ALIGN_CENTER) {
            centerButton.performClick();
        } else if (align == Layout.Alignment.ALIGN_NORMAL) {
            leftButton.performClick();
        } else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
            rightButton.performClick();
        }
    }

    /**
     * Delegate 설정
     */
    public void setTextFontStyleAlignDelegate(StyleAlignDelegate delegate) {
        this.delegate = delegate;
    }
}
