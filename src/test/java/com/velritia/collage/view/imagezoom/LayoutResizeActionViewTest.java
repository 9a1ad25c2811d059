/*
 * Drives LayoutResizeActionView with raw touch events over a 200×200 rectangle and a delegate that
 * refuses any step of 50 px or more, recording each move it accepts and the end of the drag.
 */
package com.velritia.collage.view.imagezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dragging an enabled edge handle moves that edge's corners, step by step, when the delegate allows it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutResizeActionViewTest {

    @Test
    public void leftHandleDragMovesTheLeftCorners() {
        LayoutResizeActionView view = new LayoutResizeActionView(RuntimeEnvironment.getApplication());
        // Corners run clockwise from top-left, so the left edge passes through points 0 and 3 at x
        // = 100.
        List<Point> points = Arrays.asList(new Point(100, 0), new Point(300, 0), new Point(300, 200), new Point(100, 200));
        view.setPoints(points);
        List<String> moves = new ArrayList<>();
        view.setDelegate(new LayoutResizeActionView.OnEdgeChangeListener() {
            @Override
            public boolean canMoveEdge(int edge, int dx, int dy) {
                return dx < 50;
            }

            @Override
            public void onEdgeMoved(int edge, int dx, int dy) {
                moves.add(edge + ":" + dx);
            }

            @Override
            public void onMoveEnd() {
                moves.add("end");
            }
        });
        // With only the top edge enabled, a press on the left edge is not handled.
        view.setEdgeAvailable(LayoutResizeActionView.EDGE_TOP);
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));

        // Once the left edge is enabled the same press is taken.
        view.setEdgeAvailable(LayoutResizeActionView.EDGE_LEFT | LayoutResizeActionView.EDGE_TOP);
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        // A 10 px step is allowed and reported as edge 1, moving the left corners to 110.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 100, 0));
        // An 80 px step is refused, yet the next step is measured from 190: 195 − 190 = 5, which
        // takes the corners to 115.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 190, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 195, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 195, 100, 0));
        assertEquals(Arrays.asList("1:10", "1:5", "end"), moves);
        assertEquals(115, points.get(0).x);
        assertEquals(115, points.get(3).x);
        // The right corners stay at 300.
        assertEquals(300, points.get(1).x);
    }
}
