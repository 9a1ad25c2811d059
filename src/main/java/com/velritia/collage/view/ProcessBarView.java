package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One segment of the story preview's progress: a light track filled from the left by the given
 * fraction.
 */
public class ProcessBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percentage;

    public ProcessBarView(Context context) {
        super(context);
    }

    public void setProcessViewStateByPercentage(float percentage) {
        // Clamped so the fill never leaves the track: 1.3 fills the full width, -0.2 fills
        // nothing.
        this.percentage = Math.max(0f, Math.min(1f, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x66FFFFFF);
        // The translucent track goes down first so the white fill paints over it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth() * percentage, getHeight(), paint);
    }
}
