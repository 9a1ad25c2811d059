/*
 * A hue, saturation and value color picker. A seek bar sets hue, and a touch panel sets saturation
 * left to right and value top to bottom. Both write into the shared hsv array, and
 * notifyColorChanged turns it into a color. That color goes to the delegate unless ignoreCallback
 * is set, and is then shown as hex text. The panel background always shows the current hue at full
 * saturation and value. setSelectedColor and resetSelection update the same state from code.
 */
package com.velritia.collage.ui.poster.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

public class ColorValueSelectorView extends LinearLayout  {

    public interface ColorValueSelectorDelegate {
        void onColorChanged(@ColorInt int color);
    }

    /**
     * 100 steps over 360 degrees, so each step of the bar moves hue by 3.6 degrees.
     */
    private final int progressMax = 100;
    private ColorValueSelectorDelegate delegate;

    private View selectorThumb;
    private FrameLayout saturationPanel;
    private TextView resultText;

    private SeekBar hueSeekBar;

    // hue, saturation, value
    private float[] hsv = new float[]{0,0,1};

    /**
     * Builds a one-row strip of 361 pixels, where pixel i has hue i at full saturation and value;
     * the drawable stretches it along the bar.
     */
    private void buildHueBitmap() {
        // 0-360度
        Bitmap  bitmap = Bitmap.createBitmap(361, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i <361; i++) {
            int color = Color.HSVToColor(new float[]{i, 1, 1});
            bitmap.setPixel(i, 0, color);
        }

        // Replaces the bar's progress drawable, so the track shows the hue strip.
        hueSeekBar.setProgressDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    private void setupHueSeekBar() {
        hueSeekBar.setMax(progressMax);
        buildHueBitmap();
        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // [0, 360]
                hsv[0] = (progress * 360.f) / progressMax;
                // Example: progress 25 gives 25 * 360 / 100 = 90 degrees, and the panel background
                // is redrawn for that hue before the color is reported.
                updateSaturationPanelColor();

                // This also runs for setProgress called from code, which is why resetSelection
                // sets ignoreCallback around it.
                notifyColorChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSaturationPanelTouch() {
        // default
        updateSaturationPanelColor();

        saturationPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only y is clamped, to the range 0 through 106dp, the panel height used here and
                // in setSelectedColor.
                int x = (int) event.getX();
                int y = (int) event.getY();

                if (y < 0) {
                    y = 0;
                }
                if (y > DensityUtil.dp2px(106)) {
                    y = DensityUtil.dp2px(106);
                }

                moveSelectorThumb(x, y);

                // Example: x 540 on a 1080-pixel-wide screen gives saturation 0.5, and value is 1
                // at the top edge and 0 at 106dp down.
                hsv[1] = x / 1.f / DensityUtil.getScreenWidth();
                hsv[2] = 1.f - (y / 1.f / DensityUtil.dp2px(106));

                notifyColorChanged();

                // Returning true claims the gesture, so the panel keeps getting move events after
                // the first touch.
                return true;
            }
        });
    }

    /**
     * Every view is found before setup runs, because the touch setup at once paints the panel and
     * the hue setup needs the seek bar.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_color_value_selector, this);
        selectorThumb = findViewById(R.id.gr_color_selector);

        saturationPanel = findViewById(R.id.view_saturation_value_selector);
        resultText = findViewById(R.id.tv_result_color_value);

        hueSeekBar = findViewById(R.id.seek_bar_color_hue);

        setupSaturationPanelTouch();
        setupHueSeekBar();
    }

    public ColorValueSelectorView(Context context) {
        super(context);
        initViews();
    }

    public ColorValueSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColorValueSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Set only while resetSelection runs, so changes made from code do not reach the delegate.
     */
    private boolean ignoreCallback;
    private void notifyColorChanged() {
        int color = Color.HSVToColor(hsv);
        if (delegate != null && !ignoreCallback) {
            delegate.onColorChanged(color);
        }
        // The hex text is updated even when the delegate call is skipped.
        updateHexText(color);
    }

    private void updateSaturationPanelColor() {
        int color = Color.HSVToColor(new float[]{hsv[0], 1.f, 1.f});
        saturationPanel.setBackgroundColor(color);
    }

    /**
     * Example: red 10, green 200, blue 255 gives "a", "c8", "ff"; padding turns "a" into "0a", and
     * %S upper-cases the result to "#0AC8FF".
     */
    private void updateHexText(@ColorInt int color) {
        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);

        String RHexStr = Integer.toHexString(R);
        String GHexStr = Integer.toHexString(G);
        String BHexStr = Integer.toHexString(B);

        if (R < 16) {
            RHexStr = "0" + RHexStr;
        }
        if (G < 16) {
            GHexStr = "0" + GHexStr;
        }
        if (B < 16) {
            BHexStr = "0" + BHexStr;
        }

        resultText.setText(String.format("#%S%S%S", RHexStr, GHexStr, BHexStr));
    }

    private void moveSelectorThumb(int x , int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectorThumb.getLayoutParams();
        // Shifts the thumb 8dp left and up from the given point.
        params.setMargins(x - DensityUtil.dp2px(8), y - DensityUtil.dp2px(8), 0, 0);
        selectorThumb.setLayoutParams(params);
        selectorThumb.requestLayout();
    }

    /**
     * Puts the hsv array back to hue 0, saturation 0, value 1 and moves the thumb to the panel's
     * top-left corner. setProgress then calls the listener only if the progress actually changes.
     */
    public void resetSelection() {
        ignoreCallback = true;
        hsv = new float[]{0,0,1};
        moveSelectorThumb(0, 0);

        hueSeekBar.setProgress(0);
        ignoreCallback = false;
    }

    public void setColorValueSelectorDelegate(ColorValueSelectorDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSelectedColor(int color) {
        try {
            // Fills the existing hsv array in place and ignores alpha; if the conversion throws,
            // the selection is reset.
            Color.colorToHSV(color, hsv);
        }catch (Exception e) {
            resetSelection();
        }

        // value grows upwards, matching the touch handling
        moveSelectorThumb((int) (DensityUtil.getScreenWidth() * hsv[1]), (int) (DensityUtil.dp2px(106) * (1.f - hsv[2])));
        // The inverse of the touch mapping places the thumb. Example: saturation 0.5 and value
        // 0.25 put it at half the screen width and 75% of 106dp down. Hue is rounded down to a
        // whole step, so 200 degrees gives progress 55. The listener then sets hsv[0] to 198 and
        // reports that color to the delegate.
        hueSeekBar.setProgress((int) ((hsv[0] / 360.f) * progressMax));
        // Puts the exact hex of the given color back, replacing the text the listener just wrote
        // from the rounded hue.
        updateHexText(color);
    }
}
