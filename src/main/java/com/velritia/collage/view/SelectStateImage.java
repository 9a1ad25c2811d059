/*
 * Image view that, while selected, paints a filled gray square behind its image, using one Paint
 * that every constructor builds through initPaint.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.velritia.collagemaker.R;

public class SelectStateImage extends AppCompatImageView {
    private Paint paint;
    public SelectStateImage(Context context) {
        super(context);
        initPaint();
    }

    public SelectStateImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SelectStateImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.gray_d8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelected()) {
            int height = this.getHeight();
            int width = this.getWidth();

            // The square's side is half the view height, and it is centred in the view. For a
            // 100x40 view it spans x 40 to 60 and y 10 to 30. It is drawn before super.onDraw, so
            // the image paints over it.
            canvas.drawRect(width / 2f - height / 4f, height / 4f, width / 2f + height / 4f, height * 3 / 4f, paint);
        }

        super.onDraw(canvas);
    }
}
