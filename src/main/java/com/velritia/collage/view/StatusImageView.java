/*
 * Image view that clips a bitmap drawable to rounded corners and, while selected, outlines itself
 * with a stroked border. onDraw first draws the image, then the border. When the drawable is a
 * BitmapDrawable with a bitmap and radius is positive, the image is masked through a saved layer
 * with SRC_IN; otherwise it is drawn plainly. initAttributes takes the color from a resource and
 * the radius and stroke from dp values. The setters only change fields; only setSelected triggers
 * a redraw.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

public class StatusImageView extends AppCompatImageView {
    private int selectedColor = -1;
    Paint paint = new Paint();
    RectF selectedRect = new RectF();
    RectF contentRect = new RectF();
    int selectedStrokeWidth = 4;
    float radius = 0;
    private Xfermode xfermode;

    public StatusImageView(Context context) {
        super(context);
        initAttributes();
    }

    public StatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes();
    }

    public StatusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes();
    }

    private void initAttributes(){
        selectedColor = getContext().getResources().getColor(R.color.ui_item_selector_color);
        radius = DensityUtil.dp2px(3.0F);
        selectedStrokeWidth = DensityUtil.dp2px(2.0F);
        xfermode =  new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        BitmapDrawable bitmapDrawable;
        if (drawable instanceof BitmapDrawable && (bitmapDrawable = (BitmapDrawable) drawable).getBitmap() != null
                && radius > 0) {
            // The mask rect is inset one pixel on every side, so the rounded image sits just
            // inside the view edges.
            contentRect.set(1, 1, getWidth()-1, getHeight()-1);

            Paint imagePaint = bitmapDrawable.getPaint();
            // Drawing into an offscreen layer makes SRC_IN blend only against the rounded rect
            // drawn next, not against what is already on the canvas, so only image pixels inside
            // the rounded mask survive when the layer is restored.
            int sc = canvas.saveLayer(contentRect, imagePaint, Canvas.ALL_SAVE_FLAG);
            imagePaint.setAntiAlias(true);
            canvas.drawRoundRect(contentRect, radius, radius, imagePaint);
            // The drawable's own paint is reused here, so its previous transfer mode is kept and
            // put back afterwards; otherwise later draws of the same drawable would still use
            // SRC_IN.
            Xfermode mode = imagePaint.getXfermode();
            //设置混合模式
            imagePaint.setXfermode(xfermode);
            //绘制图片
            super.onDraw(canvas);
            imagePaint.setXfermode(mode);
            canvas.restoreToCount(sc);
        }else {
            super.onDraw(canvas);
        }

        if (isSelected()) {
            // A stroke is centred on its path, so insetting by half the stroke width keeps the
            // whole border inside the view. With a 4 px stroke on a 100 px wide view, the rect
            // runs from 2 to 98.
            selectedRect.left = selectedStrokeWidth/2f;
            selectedRect.top = selectedStrokeWidth/2f;
            selectedRect.bottom = getHeight()-selectedStrokeWidth/2f;
            selectedRect.right = getWidth()-selectedStrokeWidth/2f;
            paint.setColor(selectedColor);
            paint.setStrokeWidth(selectedStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            if (radius > 0) {
                canvas.drawRoundRect(selectedRect, radius, radius, paint);
            }else{
                canvas.drawRect(selectedRect, paint);
            }

        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setSelectedStrokeWidth(int selectedStrokeWidth) {
        this.selectedStrokeWidth = selectedStrokeWidth;
    }
}
