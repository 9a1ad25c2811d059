/*
 * Three seek bars edit font size, letter spacing and line spacing. Each maps its progress to a
 * value for a SizeSpacingDelegate and to a number in the label beside it. The public setters move
 * a bar from outside. Because the delegate is only called while the user is dragging, these
 * setters update the label without reporting the change back to the delegate. The delegate field
 * is read on every change, so it can be set after construction.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collagemaker.R;

public class TextFontSizeSpacingView extends FrameLayout {

    /**
     * Receives values already converted from progress: whole font sizes, fractional letter
     * spacing, and line spacing that can be negative.
     */
    public interface SizeSpacingDelegate {
        void onFontSizeChanged(int value);
        void onLetterSpacingChanged(float value);
        void onLineSpacingChanged(float value);

    }

    /**
     * Used as the line-spacing progress at start.
     */
    private final int defaultSpacing = 50;
    /**
     * Maximum progress of the font bar. With the offset of 12, the largest font size is 230.
     */
    private final int maxFontSize = 218;

    private SizeSpacingDelegate delegate;
    private SeekBar fontSizeSeekBar;
    private SeekBar letterSpacingSeekBar;
    private SeekBar lineSpacingSeekBar;
    private TextView fontSizeText;
    private TextView letterSpacingText;
    private TextView lineSpacingText;

    public TextFontSizeSpacingView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TextFontSizeSpacingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public TextFontSizeSpacingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    // SeekBar progress <-> displayed / delegated values
    private int   fontSizeToProgress(int fontSize)       { return fontSize - 12; }

    /**
     * Font size is progress plus 12, so progress 0 is size 12 and the default 60 is progress 48.
     */
    private int progressToFontSize(int progress) {
        return progress + 12;
    }

    /**
     * The label shows the same number that is sent to the delegate.
     */
    private int progressToFontSizeLabel(int progress) {
        return progress + 12;
    }

    /**
     * Letter spacing uses 200 steps per unit and truncates, so 0.25 becomes progress 50 and 0.123
     * becomes 24.
     */
    private int   letterSpacingToProgress(float s)       { return (int)(s * 200); }
    /**
     * Line spacing is offset by 50 so the bar can hold negative values: -10 maps to progress 40,
     * and progress 50 means 0. Any fraction of the sum is dropped.
     */
    private int   lineSpacingToProgress(float s)         { return (int)(s + 50); }
    private float progressToLetterSpacing(int p)         { return p / 200f; }
    /**
     * The label shows the raw progress, so spacing 0.25 (progress 50) reads as 50.
     */
    private int   progressToLetterSpacingLabel(int p)    { return p; }
    private float progressToLineSpacing(int p)           { return p - 50; }
    private int   progressToLineSpacingLabel(int p)      { return p - 50; }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_font_size_spacing, this);

        fontSizeText      = findViewById(R.id.tv_font_size);
        letterSpacingText = findViewById(R.id.tv_letter_spacing);
        lineSpacingText   = findViewById(R.id.tv_line_spacing);

        // --- Font Size ---
        fontSizeSeekBar = findViewById(R.id.seek_bar_font_size);
        // Progress is set before setMax. The value 48 already fits SeekBar's default maximum of
        // 100, so raising the maximum afterwards keeps it.
        fontSizeSeekBar.setProgress(fontSizeToProgress(60));

        fontSizeSeekBar.setMax(maxFontSize);
        fontSizeText.setText(String.valueOf(60));

        // The tracking flag limits delegate calls to user drags. setFontSize and resetDefaults
        // still fire this callback, but then only the label changes.
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tracking && delegate != null) {
                    delegate.onFontSizeChanged(progressToFontSize(progress));
                }
                fontSizeText.setText(String.valueOf(progressToFontSizeLabel(progress)));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { tracking = true; }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { tracking = false; }
        });

        // --- Letter Spacing ---
        letterSpacingSeekBar = findViewById(R.id.seek_bar_letter_spacing);
        letterSpacingSeekBar.setProgress(letterSpacingToProgress(0));
        letterSpacingText.setText(String.valueOf(progressToLetterSpacingLabel(0)));
        letterSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tracking && delegate != null) {
                    delegate.onLetterSpacingChanged(progressToLetterSpacing(progress));
                }
                letterSpacingText.setText(String.valueOf(progressToLetterSpacingLabel(progress)));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { tracking = true; }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { tracking = false; }
        });

        // --- Line Spacing ---
        lineSpacingSeekBar = findViewById(R.id.seek_bar_line_spacing);
        // Progress 50 is the zero point of line spacing, so the label starts at 0.
        lineSpacingSeekBar.setProgress(defaultSpacing);
        lineSpacingText.setText(String.valueOf(progressToLineSpacingLabel(defaultSpacing)));
        lineSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (tracking && delegate != null) {
                    delegate.onLineSpacingChanged(progressToLineSpacing(progress));
                }
                lineSpacingText.setText(String.valueOf(progressToLineSpacingLabel(progress)));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { tracking = true; }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { tracking = false; }
        });
    }

    public void setFontSize(int value) { fontSizeSeekBar.setProgress(fontSizeToProgress(value)); }
    public void setLetterSpacing(float value) { letterSpacingSeekBar.setProgress(letterSpacingToProgress(value)); }
    /**
     * Takes an int even though the converter accepts a float, so only whole line-spacing values
     * can be restored here.
     */
    public void setLineSpacing(int value) { lineSpacingSeekBar.setProgress(lineSpacingToProgress(value)); }

    public void setTextFontSizeSpacingDelegate(SizeSpacingDelegate delegate) {
        this.delegate = delegate;
    }

    public void resetDefaults() {
        // Restores the initial values: font size 60, letter spacing 0 and line spacing 0.
        setAllValues(60, 0, 0);
    }

    /**
     * Letter spacing arrives as an int and is widened to float, so 1 maps to progress 200. Only
     * whole letter-spacing values can be passed through this method.
     */
    public void setAllValues(int fontSize, int letterSpacing, int lineSpacing) {
        setFontSize(fontSize);
        setLetterSpacing(letterSpacing);
        setLineSpacing(lineSpacing);
    }
}
