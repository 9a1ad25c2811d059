/*
 * Draws a dashed 2-pixel outline for each target rectangle passed to setTargetRects: red when it
 * is selected, white otherwise. Each outline is turned by its own rotation about its centre. The
 * list is kept by reference and drawn on every onDraw until it is replaced; a null list draws
 * nothing.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.List;

/** Outlines the editable text areas of a poster with dashed frames. */
public class TDecorateInfosLayerTextHelpView extends View {

    public static class TargetRect {
        final boolean selected;
        final Rect rect;
        final float rotation;

        TargetRect(boolean selected, Rect rect, float rotation) {
            this.selected = selected;
            this.rect = rect;
            this.rotation = rotation;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<TargetRect> targetRects;

    public TDecorateInfosLayerTextHelpView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Dash pattern of 5 on, 5 off, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
    }

    public TargetRect createTargetRect(boolean selected, Rect rect, float rotation) {
        return new TargetRect(selected, rect, rotation);
    }

    public void setTargetRects(List<TargetRect> rects) {
        targetRects = rects;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (targetRects == null) return;
        for (TargetRect target : targetRects) {
            paint.setColor(target.selected ? Color.RED : Color.WHITE);
            // Save and restore limit each rotation to its own rectangle, so angles do not add up
            // across the list.
            canvas.save();
            // The rotation is in degrees; positive values turn clockwise on screen.
            canvas.rotate(target.rotation, target.rect.exactCenterX(), target.rect.exactCenterY());
            canvas.drawRect(target.rect, paint);
            canvas.restore();
        }
    }
}
