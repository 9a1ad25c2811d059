/*
 * Bottom editing panel for the collage screen, with three tabs (style, border, background) and a
 * close button. Each tab button shows one of three module views, marks its own icon selected, then
 * tells the OnHandleActionListener which button was pressed. The panel caches a corner radius and
 * gap. setDataByCount reads default values for a photo count from the frames view, and
 * refreshCorner pushes the cached values into the corner view. The module views report their
 * changes directly to the hosting ComposePhotoesActivity.
 */
package com.velritia.collage.ui.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.view.compose.ComposeModuleBgView;
import com.velritia.collage.view.compose.ComposeModuleCornerView;
import com.velritia.collage.view.compose.ComposeModuleFramesView;
import com.velritia.collage.view.compose.color.ColorPalette;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.collagemaker.R;

public class CollageHandleView extends FrameLayout implements View.OnClickListener {
    private OnHandleActionListener listener;

    private FrameLayout styleButton, borderButton, backgroundButton;
    private FrameLayout closeButton;

    private ImageView styleIcon, borderIcon, backgroundIcon;

    private ComposeModuleFramesView framesView;
    private ComposeModuleCornerView cornerView;
    private ComposeModuleBgView bgView;

    /**
     * Kept from the constructor so initViews can cast it to ComposePhotoesActivity.
     */
    private Context context;
    /**
     * Photo count last passed to setDataByCount.
     */
    int count;
    /**
     * Cached corner radius and gap; they reach the corner view only through refreshCorner.
     */
    float radius, edge;

    public CollageHandleView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CollageHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * The context must be a ComposePhotoesActivity, since it is cast to that type to receive
     * module events. Any other context throws ClassCastException here, during construction. The
     * style icon starts selected to mark the first tab.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_collage_handle, this, true);
        styleButton = (FrameLayout) findViewById(R.id.btn_style);
        borderButton = (FrameLayout) findViewById(R.id.btn_border);
        backgroundButton = (FrameLayout) findViewById(R.id.btn_background);

        closeButton = (FrameLayout) findViewById(R.id.btn_handle_close);

        styleButton.setOnClickListener(this);

        borderButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);


        styleIcon = (ImageView) findViewById(R.id.iv_style);
        borderIcon = (ImageView) findViewById(R.id.iv_border);
        backgroundIcon = (ImageView) findViewById(R.id.iv_background);
        styleIcon.setSelected(true);

        framesView = findViewById(R.id.view_styles);

        framesView.setOnModuleClickListener((ComposePhotoesActivity) context);

        cornerView = findViewById(R.id.view_effects);
        cornerView.setOnCornorChangeListener((ComposePhotoesActivity) context);
        bgView = findViewById(R.id.view_background);
        bgView.setOnBgChangeListener((ComposePhotoesActivity) context);
        bgView.setActivity((ComposePhotoesActivity) context);
    }

    /**
     * Index 0 is style, 1 is border and 2 is background; any other value changes nothing. Each
     * valid index makes exactly one module view VISIBLE and selects one icon. The others are set
     * INVISIBLE, so they keep their layout space.
     */
    public void selectTab(int index) {
        if (index == 0) {
            cornerView.setVisibility(View.INVISIBLE);
            bgView.setVisibility(View.INVISIBLE);
            framesView.setVisibility(View.VISIBLE);
            styleIcon.setSelected(true);
            borderIcon.setSelected(false);
            backgroundIcon.setSelected(false);
        } else if (index == 1) {
            // Refreshed before it becomes visible, so the corner view shows the current cached
            // radius and gap.
            refreshCorner();
            framesView.setVisibility(View.INVISIBLE);
            cornerView.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.INVISIBLE);
            styleIcon.setSelected(false);
            borderIcon.setSelected(true);
            backgroundIcon.setSelected(false);
        } else if (index == 2) {

            cornerView.setVisibility(View.INVISIBLE);
            framesView.setVisibility(View.INVISIBLE);
            bgView.setVisibility(View.VISIBLE);
            styleIcon.setSelected(false);
            borderIcon.setSelected(false);
            backgroundIcon.setSelected(true);
        }
    }

    public void refreshCorner() {
        cornerView.setRadius(radius);
        cornerView.setEdge(edge);
    }

    /**
     * Reads the flag directly from the frames view; this panel keeps no copy.
     */
    public boolean getClose() {
        return framesView.getClose();
    }

    @Override
    public void onClick(View v) {
        if (v == styleButton) {
            selectTab(0);
            if (listener != null) {
                listener.onStyleClicked();
            }
        } else if (v == borderButton) {
            selectTab(1);
            if (listener != null) {
                listener.onBorderClicked();
            }
        } else if (v == backgroundButton) {
            selectTab(2);
            if (listener != null) {
                listener.onBackgroundClicked();
            }
        } else if (v == closeButton) {
            if (listener != null) {
                listener.onCloseClicked();
            }
        }
    }

    /**
     * Only true has an effect, hiding the ratio panel in the frames view; false is ignored.
     */
    public void setClose(boolean isClose) {
        if (isClose) {
            framesView.hideRatioPanel();
        }
    }

    /**
     * After a new photo count, the frames view's last compose info supplies the default gap and
     * round radius. If the border tab is showing, they are applied at once. Otherwise they wait
     * for the next selectTab(1).
     */
    public void setDataByCount(int count) {
        this.count = count;
        framesView.setPhotosCount(count);
        TPhotoCollageComposeInfo composeInfo = framesView.getLastComposeInfo();
        edge = composeInfo.getDefaultGap();
        radius = composeInfo.getRoundRadius();
        if (cornerView != null && cornerView.getVisibility() == View.VISIBLE) {
            refreshCorner();
        }

    }

    /**
     * Stores the gap only; the corner view picks it up at the next refreshCorner.
     */
    public void setEdge(float edge) {
        this.edge = edge;
    }

    public void setHandleViewListener(OnHandleActionListener listener) {
        this.listener = listener;
    }

    /**
     * A negative bgColor is read as an opaque ARGB color, since alpha 0xFF sets the sign bit. It
     * is selected through its palette id and skipped when the palette returns -1. Otherwise the
     * background is looked up by pattern name, and nothing is selected when the name is unknown.
     */
    public void setInitBgSelect(PatternInfo info) {
        if (info.getBgColor() < 0) {
            int bgColor = info.getBgColor();
            int id = ColorPalette.getInstance().getIdForColor(bgColor);
            if (id != -1) {
                bgView.onColorSelected(bgColor, id);
            }
        } else {
            String name = info.getName();
            PatternInfo patternInfo = BackgroundGridsManager.getInstance().getPatternByName(name);
            if (patternInfo != null) {
                bgView.setGroupInfoSelected(patternInfo);
            }
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public interface OnHandleActionListener {
        void onStyleClicked();
        void onBorderClicked();
        void onBackgroundClicked();
        void onCloseClicked();
    }

}
