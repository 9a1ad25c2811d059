/*
 * Draws a round color swatch: a disc of fillColor sized to the shorter side, a thin black ring
 * when the fill is exactly white, and, while selected, concentric rings stepping inward from the
 * edge. The ring colors and widths come from two parallel arrays that onDraw walks with one shared
 * index, and setSelected requests the redraw that shows or hides them.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velritia.collage.util.DensityUtil;

public class ColorCircleItemView extends View {

    private int fillColor; // 正常填充色
    private int[] gradientColors; // 同心边框渐变色(可多位数)
    private int[] strokeWidths; // 同心边框渐变宽度(个数与宽度数一致)
    private Paint fillPaint; // 填充画笔
    private Paint strokePaint; // 边框画笔

    public ColorCircleItemView(Context context) {
        super(context);
        initPaints();
    }

    public ColorCircleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColorCircleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillColor = Color.WHITE;
        gradientColors = new int[]{Color.TRANSPARENT, Color.WHITE};
        // Default selection rings are a 1dp transparent gap followed by a 1dp white ring inside
        // it.
        strokeWidths = new int[]{DensityUtil.dp2px(1), DensityUtil.dp2px(1)};

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        // Copies the antialias and filter flags from fillPaint and then switches to stroke style;
        // fillPaint keeps the default fill style.
        strokePaint = new Paint(fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
    }


    /**
     * widths needs at least as many entries as colors, because onDraw reads both with the same
     * index. The arrays are kept as given and no redraw is requested here.
     */
    public void setGradient(int[] colors, int[] widths) {
        this.gradientColors = colors;
        this.strokeWidths = widths;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float halfW = getWidth() / 2f;
        float halfH = getHeight() / 2f;
        // The radius fits the shorter side, e.g. a 60x40 view gives center (30,20) and r = 20.
        float r = Math.min(halfW, halfH);

        // 绘制填充圆
        fillPaint.setColor(fillColor);
        canvas.drawCircle(halfW, halfH, r, fillPaint);

        // 白色区域需要画阴影
        if(fillColor == Color.WHITE) {
            int mw = DensityUtil.dp2px(1);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setStrokeWidth(mw);
            // A stroke is centered on its radius, so this 1dp ring drawn 1dp in covers from 1.5dp
            // to 0.5dp inside the disc edge.
            canvas.drawCircle(halfW, halfH, r - mw, strokePaint);
        }

        // 绘制选中阴影边框
        if (isSelected()) {
            // 绘制渐变同心阴影圆
            for (int i = 0; i < gradientColors.length; i++) {
                // The radius shrinks before each ring and the shrink carries over, so with the
                // defaults the transparent ring sits at r-1dp and the white ring at r-2dp.
                r -= strokeWidths[i]; // 每个同心圆逐渐缩小
                int color = gradientColors[i]; // 当前渐变色
                strokePaint.setColor(color);
                strokePaint.setStrokeWidth(strokeWidths[i]);
                // 绘制同心圆
                canvas.drawCircle(halfW, halfH, r, strokePaint);
            }

            // 白色区域需要画阴影
            if(fillColor == Color.WHITE) {
                // Uses r as left by the loop, so this half-dp dark line sits just inside the
                // innermost ring.
                float mr = r - DensityUtil.dp2px(0.5f);
                strokePaint.setColor(Color.BLACK);
                strokePaint.setStrokeWidth(DensityUtil.dp2px(0.5f));
                canvas.drawCircle(halfW, halfH, mr, strokePaint);
            }
        }
    }

    /**
     * Only stored; the new color shows on the next redraw, such as the one setSelected requests.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public void setSelected(boolean selected) {
        // Needed because the rings depend on isSelected(), which onDraw reads.
        super.setSelected(selected);
        invalidate();
    }
}
