/*
 * Draws two vertical and two horizontal lines at the thirds of the view while it is switched on;
 * each setter changes the colour or the visibility and redraws.
 */
package com.velritia.collage.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Camera guide lines: the rule-of-thirds grid over the preview, drawn while switched on. */
public class TGuideGridView extends View {
    private final Paint paint = new Paint();
    private boolean shown;

    public TGuideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(1f);
    }

    public void setGuideLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setGuideLineViewState(boolean show) {
        shown = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown) return;
        int w = getWidth(), h = getHeight();
        for (int i = 1; i < 3; i++) {
            // Float division keeps the thirds exact: a width of 300 gives lines at x 100 and 200,
            // and a width of 100 gives lines at 33.3 and 66.7.
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
        }
    }
}
