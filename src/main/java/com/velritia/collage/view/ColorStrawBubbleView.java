/*
 * Draws a bubble shape from a bitmap resource. The whole bitmap stretched over the view forms the
 * outer rim, and a copy inset by borderWidth on every side is recolored to fillColor inside an
 * offscreen layer. The result is a fillColor bubble with a borderWidth rim of the original bitmap
 * around it. setSelected requests the redraw, while setFillColor only stores the color.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

public class ColorStrawBubbleView extends View {
    private int borderColor; // 边框色
    private int fillColor; // 填充色
    private int borderWidth; // 边框宽度
    private Paint paint;
    private Bitmap strawBitmap; // 吸管气泡Bitmap
    private Rect sourceRect = new Rect(); // 原图区域
    private RectF fullRect = new RectF(); // 完整区域
    private RectF insetRect = new RectF(); // 上下左右内缩一定间距区域
    private PorterDuffXfermode xfermode; // 设置显示区域的图形混合模式

    public ColorStrawBubbleView(Context context) {
        super(context);
        initPaints();
    }

    public ColorStrawBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColorStrawBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillColor = Color.WHITE;
        borderColor = Color.WHITE;
        borderWidth = DensityUtil.dp2px(1);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // 创建PorterDuff混合模式
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // Decoded once per view at construction; sourceRect then covers the whole bitmap, so it is
        // stretched rather than cropped into each target rectangle.
        strawBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.flag_straw_color_bubble);
        sourceRect.set(0,0,strawBitmap.getWidth(),strawBitmap.getHeight());
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a 40x50 view with a 3px border gives insetRect (3,3,37,47) and fullRect
        // (0,0,40,50).
        insetRect.set(borderWidth,borderWidth,getWidth()-borderWidth,getHeight()-borderWidth);
        fullRect.set(0,0,getWidth(),getHeight());

        // 绘制背景边框: 完整矩形
        paint.setColor(borderColor);
        canvas.drawBitmap(strawBitmap, sourceRect, fullRect, paint);

        // 绘制填充色必须裁切
        int saveCount = canvas.saveLayer(fullRect, paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(strawBitmap, sourceRect, insetRect, paint); // 边缘裁减
        paint.setColor(fillColor);
        paint.setXfermode(xfermode);
        canvas.drawRect(fullRect, paint);
        // The paint is shared, so the mode is cleared before the next frame's plain bitmap draw.
        paint.setXfermode(null);
        // Restoring composites the recolored inset shape over the full bitmap drawn first.
        canvas.restoreToCount(saveCount);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }
}
