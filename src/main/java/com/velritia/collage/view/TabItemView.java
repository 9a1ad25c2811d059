/*
 * Tab cell that inflates a layout holding a button frame and a title, then restyles them when
 * selection changes. Selected tabs get a background drawable and the selected text color;
 * unselected tabs get the normal color and no background. Colors and the background are stored as
 * resource ids and resolved only inside setSelected. Changes made through their setters therefore
 * appear only after the next setSelected call.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velritia.collagemaker.R;

public class TabItemView extends FrameLayout {

    private TextView titleView;

    private FrameLayout tabButton;

    /**
     * These hold resource ids, not resolved values; setSelected passes them to getColor and
     * setBackgroundResource.
     */
    private int selBackground = R.drawable.bg_round_green;

    private int normalTextColor = R.color.basic_black;

    private int selTextColor = R.color.ui_font_color_white;

    private int textSize = 17;

    public TabItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public TabItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TabItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_tab, this, true);

        // The casts rely on the inflated layout holding a FrameLayout and a TextView with these
        // ids.
        tabButton = (FrameLayout) findViewById(R.id.btn_tab);

        titleView = (TextView) findViewById(R.id.tv_tab_title);


    }

    public TextView getTitleView() {
        return titleView;
    }


    public void setSelBackground(int selBackground) {
        this.selBackground = selBackground;
    }

    public void setSelTextColor(int selTextColor) {
        this.selTextColor = selTextColor;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            titleView.setTextColor(getContext().getResources().getColor(selTextColor));
            tabButton.setBackgroundResource(selBackground);
        } else {
            titleView.setTextColor(getContext().getResources().getColor(normalTextColor));
            tabButton.setBackground(null);
        }

    }


    /**
     * Takes a color resource id, like setSelTextColor, and leaves the title unchanged until
     * setSelected runs again.
     */
    public void setTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    /**
     * Unlike the color setters, this applies at once, treating the value as sp.
     */
    public void setTextSize(int sp) {
        this.textSize = sp;
        getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
