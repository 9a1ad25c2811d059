/*
 * Panel with two seek bars that set the corner radius and the edge spacing of collage cells. Each
 * bar's progress is divided by 3, taken as dp, converted to pixels and reported through
 * CornorChangeListener, while its label shows the raw progress. setRadius and setEdge run the
 * conversion backwards to move a bar to an existing pixel value.
 */
package com.velritia.collage.view.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velritia.collagemaker.R;
import com.velritia.photoselector.util.ScreenUtil;

/**
 * ComposeModuleCornerView
 */

public class ComposeModuleCornerView extends FrameLayout {
    TextView radiusText;
    TextView edgeText;
    SeekBar radiusSeekBar;
    SeekBar edgeSeekBar;

    /**
     * May be null; bar changes still update the labels but are not reported.
     */
    CornorChangeListener cornorListener;

    public ComposeModuleCornerView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_collage_cornor, this, true);
        initViews();
    }

    private void initViews() {
        //corner radius
        radiusText = findViewById(R.id.tv_corner);
        //corner edge
        edgeText = findViewById(R.id.tv_edge);
        radiusSeekBar = findViewById(R.id.module_seek_bar_corner);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress becomes dp by dividing by 3 and truncating: progress 30 gives 10 dp,
                // and 31 and 32 also give 10 dp, so the listener gets a new value only every third
                // step.
                int radius = (int) (i / 3.0f);

                int radiusPx = ScreenUtil.dpToPx(getContext(), radius);

                if (cornorListener != null) cornorListener.onRadiusChanged(radiusPx);

                // The label shows the raw progress, not the dp value.
                radiusText.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgeSeekBar = findViewById(R.id.module_seek_bar_edge);
        edgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same rule as the radius bar: progress 9 gives 3 dp before conversion for
                // onEdgeChanged.
                int edge = (int) (i / 3.0f);

                int edgePx = ScreenUtil.dpToPx(getContext(), edge);

                if (cornorListener != null) cornorListener.onEdgeChanged(edgePx);

                edgeText.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Converts pixels to whole dp and multiplies by 3, the reverse of the bar's rule; e.g. a value
     * equal to 10 dp gives progress 30. When the progress changes, setProgress fires
     * onProgressChanged, so the listener is called back with the pixel value recomputed from the
     * progress.
     */
    public void setEdge(float radius) {
        int value = ScreenUtil.pxToDp(getContext(), radius);
        value *= 3;
        edgeSeekBar.setProgress(value);
        edgeText.setText(String.valueOf(value));
    }

    public void setOnCornorChangeListener(CornorChangeListener listener) {
        this.cornorListener = listener;
    }

    /**
     * Same conversion as setEdge, applied to the radius bar and its label.
     */
    public void setRadius(float radius) {
        int value = ScreenUtil.pxToDp(getContext(), radius);
        value *= 3;
        radiusSeekBar.setProgress(value);
        radiusText.setText(String.valueOf(value));
    }

    public interface CornorChangeListener {
        void onRadiusChanged(int radius);
        void onEdgeChanged(int padding);
    }

    public ComposeModuleCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_collage_cornor, this, true);
        initViews();
    }

}
