/*
 * Draws a closed outline through a list of corner points and lets the user drag its sides by
 * square handles set at each side's midpoint. Points are read in the order top-left, top-right,
 * bottom-right, bottom-left. setPoints stores the list, and updateShape rebuilds the path and the
 * handle bounds from it. A touch-down must land on a handle whose bit is set in edgeAvailable.
 * Each later move asks the delegate whether the step is allowed, shifts that side's two corners in
 * the shared list, and reports the step back; lifting the finger ends the drag through onMoveEnd.
 */
package com.velritia.collage.view.imagezoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.velritia.collage.util.DensityUtil;
import com.velritia.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由布局时，处理边缘移动的交互类
 */
public class LayoutResizeActionView extends View {
    /**
     * Each edge is a distinct bit, so several can be combined into one mask; for example EDGE_LEFT
     * | EDGE_RIGHT is 0x05.
     */
    public static final int EDGE_LEFT = 0x01;
    public static final int EDGE_TOP = 0x02;
    public static final int EDGE_RIGHT = 0x04;
    public static final int EDGE_BOTTOM = 0x08;

    private final String logTag = "LayoutResizeActionView";

    private Paint paint;
    private Path path;

    private Drawable leftHandle;
    private Drawable rightHandle;
    private Drawable topHandle;
    private Drawable bottomHandle;

    private OnEdgeChangeListener delegate;

    /**
     * Bit mask of EDGE_* values; a side's handle is drawn and can be hit only when its bit is set.
     */
    private int edgeAvailable = 0;      //可以时边缘还是变化的，目的是根据可移动的边缘画不同的box
    private Rect frame = new Rect();
    /**
     * Shared with the caller: setPoints keeps the given list itself, so the Point objects that
     * moveEdge changes are the caller's own.
     */
    private List<Point> points = new ArrayList<>();

    /**
     * Side length in pixels of each square handle, which is centred on its side's midpoint.
     */
    private int space = DensityUtil.dp2px(30.0F);
    private int minSize = DensityUtil.dp2px(50.0F);

    /**
     * Touch position of the previous event, so each move yields the step since the last event
     * rather than since touch-down.
     */
    private Point lastTouch = new Point();

    /**
     * The single EDGE_* value chosen at touch-down, or 0 when no handle was hit; it is reset to 0
     * on touch-up.
     */
    private int activeEdge = 0;         //当前触发的边

    public LayoutResizeActionView(Context context) {
        super(context);
        initResources();
    }

    public LayoutResizeActionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public LayoutResizeActionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    /**
     * 测试当前哪个边上的编辑按钮被点击
     */
    private int hitTestEdge(MotionEvent event) {
        // Sides are checked in the order left, top, right, bottom, so where two enabled handles
        // overlap the earlier one wins; 0 means the touch missed every enabled handle.
        if ((edgeAvailable & EDGE_LEFT) == EDGE_LEFT) {
            if (leftHandle.getBounds().contains((int) event.getX(),
                    (int) event.getY())) {
                return EDGE_LEFT;
            }
        }
        if ((edgeAvailable & EDGE_TOP) == EDGE_TOP) {
            if (topHandle.getBounds().contains((int) event.getX(),
                    (int) event.getY())) {
                return EDGE_TOP;
            }
        }
        if ((edgeAvailable & EDGE_RIGHT) == EDGE_RIGHT) {
            if (rightHandle.getBounds().contains((int) event.getX(),
                    (int) event.getY())) {
                return EDGE_RIGHT;
            }
        }
        if ((edgeAvailable & EDGE_BOTTOM) == EDGE_BOTTOM) {
            if (bottomHandle.getBounds().contains((int) event.getX(),
                    (int) event.getY())) {
                return EDGE_BOTTOM;
            }
        }
        return 0;
    }

    /**
     * Called from every constructor; it builds a 2 dp anti-aliased stroke for the outline and
     * loads the handle images, with left and right sharing one resource and top and bottom
     * another.
     */
    private void initResources(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dp2px(2.0F));
        paint.setColor(getResources().getColor(R.color.basic_black));

        leftHandle = getResources().getDrawable(R.mipmap.btn_layout_bounds_h);
        topHandle = getResources().getDrawable(R.mipmap.btn_layout_bounds_v);
        rightHandle = getResources().getDrawable(R.mipmap.btn_layout_bounds_h);
        bottomHandle = getResources().getDrawable(R.mipmap.btn_layout_bounds_v);
    }

    /**
     * 执行移动对应的边，对points内的点集产生效果，最后更新自身
     */
    private boolean moveEdge(int edge, int dx, int dy) {
        // Needs all four corners; with fewer, the shape is left unchanged and false is returned.
        if (points == null || points.size() < 4) {
            return false;
        }

        Point leftTop = points.get(0);
        Point rightTop = points.get(1);
        Point rightBottom = points.get(2);
        Point leftBottom = points.get(2);
        if (points.size() > 3) {
            leftBottom = points.get(3);
        }

        // Only the part of the step that lies along the side's axis is applied: left and right use
        // dx alone, top and bottom use dy alone. Example: dragging the left handle by (8, -5) adds
        // 8 to the x of corners 0 and 3 and ignores the -5.
        if (edge == EDGE_LEFT) {
            leftTop.x += dx;
            leftBottom.x += dx;
        } else if (edge == EDGE_RIGHT) {
            rightTop.x += dx;
            rightBottom.x += dx;
        } else if (edge == EDGE_TOP) {
            leftTop.y += dy;
            rightTop.y += dy;
        } else if (edge == EDGE_BOTTOM) {
            leftBottom.y += dy;
            rightBottom.y += dy;
        }

        updateShape();
        return true;
    }

    /**
     * 当前有变化的时候，更新呈现图
     *
     * 首先构成path，然后更新界面控件的显示位置，最后刷新
     */
    private void updateShape() {
        // Created lazily because clearPath sets the path to null.
        if (path == null) {
            path = new Path();
        }

        path.reset();
        // Joins the points in list order and closes back to the first, so the list must run around
        // the shape.
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            Point point = points.get(i);
            path.lineTo(point.x, point.y);
        }
        path.close();

        Point leftTop = points.get(0);
        Point rightTop = points.get(1);
        Point rightBottom = points.get(2);
        // With only three points, which setPoints accepts, the third point serves as both bottom
        // corners.
        Point leftBottom = points.get(2);
        if (points.size() > 3) {
            leftBottom = points.get(3);
        }

        // Each handle is a square of side space, centred on its side's midpoint using integer
        // division. Example: corners (0,0) and (0,300) with space 90 give left bounds
        // (-45,105,45,195).
        leftHandle.setBounds((leftTop.x + leftBottom.x) / 2 - space / 2, (leftTop.y + leftBottom.y) / 2 - space / 2,
                (leftTop.x + leftBottom.x) / 2 + space / 2, (leftTop.y + leftBottom.y) / 2 + space / 2);
        rightHandle.setBounds((rightTop.x + rightBottom.x) / 2 - space / 2, (rightTop.y + rightBottom.y) / 2 - space / 2,
                (rightTop.x + rightBottom.x) / 2 + space / 2, (rightTop.y + rightBottom.y) / 2 + space / 2);
        topHandle.setBounds((leftTop.x + rightTop.x) / 2 - space / 2, (leftTop.y + rightTop.y) / 2 - space / 2,
                (leftTop.x + rightTop.x) / 2 + space / 2, (leftTop.y + rightTop.y) / 2 + space / 2);
        bottomHandle.setBounds((leftBottom.x + rightBottom.x) / 2 - space / 2, (leftBottom.y + rightBottom.y) / 2 - space / 2,
                (leftBottom.x + rightBottom.x) / 2 + space / 2, (leftBottom.y + rightBottom.y) / 2 + space / 2);
        // postInvalidate queues the redraw on the UI thread, so this step also works when reached
        // from another thread.
        postInvalidate();
    }

    /**
     * 清空自身
     */
    public void clearPath() {
        // With no path, onDraw returns early, which hides both the outline and the handles until
        // setPoints rebuilds them.
        path = null;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction() is compared whole, without masking out the pointer index, so actions from
        // secondary pointers match no case.
        int action = event.getAction();
        boolean ret = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouch.set((int)event.getX(), (int)event.getY());
                activeEdge = hitTestEdge(event);
                // Claims the gesture only when a handle was hit; returning false on touch-down
                // means the later events of that gesture are not delivered to this view.
                ret = activeEdge != 0;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int)event.getX() - lastTouch.x;
                int dy = (int)event.getY() - lastTouch.y;

                // The delegate must approve every step, and with no delegate nothing moves.
                // lastTouch is updated either way, so a refused step is dropped rather than added
                // to the next one.
                if (delegate != null && delegate.canMoveEdge(activeEdge, dx, dy)) {
                    moveEdge(activeEdge, dx, dy);
                    delegate.onEdgeMoved(activeEdge, dx, dy);
                }
                lastTouch.set((int) event.getX(), (int) event.getY());
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (delegate != null) {
                    delegate.onMoveEnd();
                }
                activeEdge = 0;
            }
            break;
        }

        return ret;
    }

    public Rect getFrame() {
        return frame;
    }
    public int getSpace() {
        return space;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (path == null) {
            return;
        }

        // Handles are drawn over the outline, each only when its bit is set in edgeAvailable.
        canvas.drawPath(path, paint);

        if ((edgeAvailable & EDGE_LEFT) == EDGE_LEFT) {
            leftHandle.draw(canvas);
        }
        if ((edgeAvailable & EDGE_TOP) == EDGE_TOP) {
            topHandle.draw(canvas);
        }
        if ((edgeAvailable & EDGE_RIGHT) == EDGE_RIGHT) {
            rightHandle.draw(canvas);
        }
        if ((edgeAvailable & EDGE_BOTTOM) == EDGE_BOTTOM) {
            bottomHandle.draw(canvas);
        }
    }

    public void setDelegate(OnEdgeChangeListener delegate) {
        this.delegate = delegate;
    }

    public void setEdgeAvailable(int edgeAvailable) {
        this.edgeAvailable = edgeAvailable;
    }

    public void setFrame(Rect frame) {
        if (frame == null) {
            return;
        }

        // Copies the values, so later changes to the caller's Rect do not reach this view.
        this.frame.set(frame);
    }

    public void setPoints(List<Point> points) {
        // Fewer than three points are ignored and the previous shape is kept; three are accepted,
        // although moveEdge acts only on four.
        if (points == null || points.size() < 3) {
            return;
        }
        this.points = points;
        updateShape();
    }

    /**
     * Callbacks for a drag: canMoveEdge can veto each step, onEdgeMoved follows every applied step
     * with the same edge and deltas, and onMoveEnd comes on touch-up.
     */
    public interface OnEdgeChangeListener {
        boolean canMoveEdge(int edge, int dx, int dy);
        void onEdgeMoved(int edge, int dx, int dy);
        void onMoveEnd();
    }

}
