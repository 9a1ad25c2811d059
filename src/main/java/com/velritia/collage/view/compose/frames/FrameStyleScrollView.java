/*
 * Shows a horizontally scrolling row of square thumbnails, one per grid template, each drawing
 * that template's cells as grey rectangles or ovals. setData rebuilds the row from scratch, and
 * tapping a thumbnail passes its template to the listener; the listener is read at tap time, so it
 * may be set before or after setData.
 */
package com.velritia.collage.view.compose.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.velritia.collage.model.BaseResInfo;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;

import java.util.List;

/** Horizontal strip of template thumbnails (each draws its cells); a tap reports the template. */
public class FrameStyleScrollView extends HorizontalScrollView {
    public interface FrameItemClickListener {
        void onComposeInfoSelected(BaseResInfo composeInfo);
    }

    private final LinearLayout container;
    private FrameItemClickListener listener;

    public FrameStyleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        addView(container);
    }

    public void setData(List<TPhotoCollageComposeInfo> infos) {
        container.removeAllViews();
        // 56 dp in pixels; at density 2.0 this gives 112 px items with 14 px margins on every
        // side.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (TPhotoCollageComposeInfo info : infos) {
            View item = new FrameItem(getContext(), info);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 8, size / 8, size / 8, size / 8);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onComposeInfoSelected(info);
                }
            });
            container.addView(item, lp);
        }
    }

    public void setItemClickedListener(FrameItemClickListener listener) {
        this.listener = listener;
    }

    private static class FrameItem extends View {
        private final TPhotoCollageComposeInfo info;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameItem(Context context, TPhotoCollageComposeInfo info) {
            super(context);
            this.info = info;
            paint.setColor(Color.LTGRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (RectF f : info.cells) {
                // Cell fractions are scaled to the thumbnail's size and inset by 2 px on each
                // side, leaving a 4 px gap between neighbouring cells; a cell spanning 0..0.5 of a
                // 112 px item draws from 2 to 54 px.
                RectF r = new RectF(f.left * getWidth() + 2, f.top * getHeight() + 2, f.right * getWidth() - 2, f.bottom * getHeight() - 2);
                // One flag for the whole template decides oval or rectangle for every cell.
                if (info.hasMaskInfo()) {
                    canvas.drawOval(r, paint);
                } else {
                    canvas.drawRect(r, paint);
                }
            }
        }
    }
}
