/*
 * Keeps a list of renderers, one per decoration layout: text renderers for text layouts and image
 * renderers for the rest. They are drawn in list order, so later ones sit on top. A touch-down
 * hit-tests editable content rects from the last renderer back, selects the first hit and notifies
 * the listener. The colour, typeface and text setters act only when the current selection is a
 * text renderer.
 */
package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.collage.ui.poster.model.TDecorateLayoutInfo;

import java.util.ArrayList;
import java.util.List;

/** The layer of a poster's decorations; a tap selects the topmost one under the finger. */
public class TDecorateInfosLayerView extends View {

    public interface TextClickListener {
        void onDecorateClicked(DecorateRender decorate);
    }

    private final List<DecorateRender> renders = new ArrayList<>();
    private DecorateRender selected;
    private TextClickListener textClickListener;

    public TDecorateInfosLayerView(Context context) {
        super(context);
    }

    public void setTextClickListener(TextClickListener listener) {
        textClickListener = listener;
    }

    public void setDecorateLayoutInfos(List<TDecorateLayoutInfo> infos) {
        renders.clear();
        // The renderers are rebuilt, so an old selection would point at a discarded renderer.
        selected = null;
        for (TDecorateLayoutInfo info : infos) {
            renders.add(info.isText ? new DecorateTextRender(info) : new DecorateRender(info));
        }
        invalidate();
    }

    public void drawDecorates(Canvas canvas) {
        for (DecorateRender render : renders) render.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDecorates(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled. When nothing is hit, returning false lets the touch pass to
        // views below, and the rest of that gesture does not come here.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        for (int i = renders.size() - 1; i >= 0; i--) {
            DecorateRender render = renders.get(i);
            // Decorations that are not editable are skipped even when on top, so a tap can reach
            // an editable one beneath.
            if (render.getLayoutInfo().editable && render.getLayoutInfo().contentRect.contains(event.getX(), event.getY())) {
                // The previous renderer's flag is cleared before the new one is stored.
                clearSelectedDecorate();
                selected = render;
                if (textClickListener != null) textClickListener.onDecorateClicked(render);
                invalidate();
                return true;
            }
        }
        return false;
    }

    public boolean hasSelectedDecorate() {
        return selected != null;
    }

    public DecorateRender getSelectedDecorate() {
        return selected;
    }

    public void clearSelectedDecorate() {
        if (selected != null) selected.setSelectedState(false);
        selected = null;
        invalidate();
    }

    public void setCurSelectedDecorateTextColor(int color) {
        if (selected instanceof DecorateTextRender) ((DecorateTextRender) selected).setTextColor(color);
        invalidate();
    }

    public void setCurSelectedDecorateTypeface(Typeface typeface) {
        if (selected instanceof DecorateTextRender) ((DecorateTextRender) selected).setTypeface(typeface);
        invalidate();
    }

    public void setCurSelectedDecorateText(String text) {
        if (selected instanceof DecorateTextRender) ((DecorateTextRender) selected).setText(text);
        invalidate();
    }
}
