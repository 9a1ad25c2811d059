/*
 * Draws one dragged photo into whichever slot rectangle lies under its moved centre, so the user
 * sees where it would land. A caller sets the image and its start slot, supplies the candidate
 * slots, then feeds drag offsets measured from the start; each offset recomputes the target and
 * redraws.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/** Overlay showing a photo dragged from one slot (start rect) towards another (target rect). */
public class ImagesMovingView extends View {

    public interface MovingViewListener {
        void onMaskTouchUp(MotionEvent event, View view);

        void onMaskLongPress(View view);

        void onMovingOffset(int deltaX, int deltaY);
    }

    public boolean isMoving;
    private Bitmap movingImage;
    private Rect startRect;
    private Rect targetRect;
    private List<Rect> targetRects;
    private List<Path> targetPaths;

    public ImagesMovingView(Context context) {
        super(context);
    }

    public void setMovingImage(Bitmap image, Rect startRect) {
        movingImage = image;
        this.startRect = startRect;
        // The target starts as the start slot, so the photo first draws where it came from.
        targetRect = startRect;
        invalidate();
    }

    public void setTargetRects(List<Rect> rects) {
        targetRects = rects;
    }

    public void setTargetPaths(List<Path> paths) {
        targetPaths = paths;
    }

    /** The slot under the dragged photo's centre, moved by the offset, becomes the target. */
    public void setOffset(int deltaX, int deltaY) {
        // Resetting first sends the photo back to its own slot when the moved centre is in no
        // slot; the loop has no break, so if slots overlap the last match wins. Example: centre
        // (100,100) moved by (150,0) gives (250,100), which falls in a slot spanning 200..400 by
        // 0..200. setTargetRects must be called before this, since the list is iterated.
        targetRect = startRect;
        for (Rect rect : targetRects) {
            if (rect.contains(startRect.centerX() + deltaX, startRect.centerY() + deltaY)) targetRect = rect;
        }
        invalidate();
    }

    public Rect getStartRect() {
        return startRect;
    }

    public Rect getTargetRect() {
        return targetRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movingImage != null && targetRect != null) {
            // A null source rect draws the whole bitmap stretched to fill the target slot,
            // ignoring its aspect ratio.
            canvas.drawBitmap(movingImage, null, targetRect, null);
        }
    }
}
