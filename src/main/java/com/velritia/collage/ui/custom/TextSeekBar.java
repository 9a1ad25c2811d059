/*
 * Wraps a SeekBar inflated from a layout and adds a TextView that shows the current value. The
 * view registers itself as the seek bar's listener, updates the text, and then forwards each
 * callback to an optional external listener. Starting a touch shows the text and cancels any
 * running fade. fadeOutText, called by the owner, hides the text again after a short delay.
 */
package com.velritia.collage.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

public class TextSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private final String logTag = "TextSeekBar";
    private SeekBar seekBar;
    private TextView progressText;

    private final int baseOffset = 30;

    /**
     * Cached copy of the last limit passed to setMax. getMax returns this field, not the seek
     * bar's value, so it reads 100 until setMax is called.
     */
    private int max = 100;
    /**
     * getProgress reads the seek bar itself, so this field only records the last value given to
     * setProgress.
     */
    private int progress = 0;

    private int sidePadding = 0;
    private int trackWidth;
    private SeekBar.OnSeekBarChangeListener changeListener;

    public TextSeekBar(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TextSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TextSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_text_seek_bar, this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        progressText = (TextView) findViewById(R.id.tv_progress);
        sidePadding = DensityUtil.dp2px(19.0f);
        // First estimate from the screen width: subtract 19dp on each side and another 26dp. It is
        // replaced by the view's real width once the first layout completes.
        trackWidth = DensityUtil.getScreenWidth() - sidePadding * 2 - DensityUtil.dp2px(26.0f);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once only, so later size changes do
                // not update trackWidth.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                trackWidth = getWidth() - sidePadding * 2 - DensityUtil.dp2px(26.0f);
            }
        });
    }

    private void showProgressText() {
        // Stops a pending or running fade so it cannot hide the text while the user is dragging.
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        progressText.clearAnimation();
        // Visibility is set last so the text ends up visible whatever the cancelled fade did.
        progressText.setVisibility(VISIBLE);
    }

    private void setTextProgress(int progress) {
        progressText.setText(String.valueOf(progress));
    }

    private AlphaAnimation fadeAnimation = null;

    public void fadeOutText() {
        if (progressText == null) {
            return;
        }
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }

        progressText.clearAnimation();
        // The text stays opaque for 300 ms, then fades out over 150 ms, so it is gone about 450 ms
        // after the call.
        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(150);
        fadeAnimation.setStartOffset(300);
        fadeAnimation.setFillAfter(false);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // fillAfter is false, so the fade leaves no lasting alpha. Setting alpha to 1 and
                // the view to INVISIBLE hides the text while keeping it fully opaque for the next
                // showProgressText.
                progressText.setAlpha(1);
                progressText.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressText.startAnimation(fadeAnimation);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic changes alike, so the text always follows the
        // bar.
        setTextProgress(progress);
        if (changeListener != null) {
            changeListener.onProgressChanged(seekBar, progress, fromUser);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showProgressText();
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }
    }

    public void setEnable(boolean isEnable) {

        if (isEnable) {
            // The enabled and disabled states differ only in the progress drawable and the seek
            // bar's enabled flag.
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_slider, getResources().newTheme()));

        } else {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_slider_un, getResources().newTheme()));

        }
        seekBar.setEnabled(isEnable);
    }

    public void setMax(int max) {
        this.max = max;
        seekBar.setMax(max);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.changeListener = onSeekBarChangeListener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The seek bar reports a changed value through onProgressChanged, which also reaches the
        // external listener. The explicit text update below covers the case where the value did
        // not change.
        seekBar.setProgress(progress);
        setTextProgress(progress);
    }

    public void setTextProgressString(String progress) {
        // Sets arbitrary text. It stays until the next progress change writes the number back.
        progressText.setText(progress);
    }


}
